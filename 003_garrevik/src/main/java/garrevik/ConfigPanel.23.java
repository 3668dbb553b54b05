package garrevik;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ConfigPanel extends JPanel implements ActionListener
{

	class AdvancedDialog extends JDialog implements ActionListener, ItemListener
	{

		// String arrays consisting of options for various fields on the dialog.
		private String[] tierModeModEnTierUatStr = {
				"Tier_Full",
				"Tier_Rsvd_Adv",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		/**
		 * Compared with the Uat list above, this one drops "Tier_Rsvd_Adv" and "Tier_Copy". The
		 * Amd list below also drops "Tier_Rsvd".
		 */
		private String[] tierModeModEnTierStr = {
				"Tier_Full", 
				"Tier_Rsvd", 
				"Single"};

		private String[] tierModeModEnTierAmdStr = {
				"Tier_Full", 
				"Single"};

		private String[] tierModeModSingleStr = {
				"Tier_Full",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		private String[] tierModeModSingleAmdStr = {
				"Tier_Full",
				"Tier_Copy",
				"Single"};

		private String[] tierModeCreStrUat = {
				"Tier_Full",
				"Tier_Rsvd_Adv",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		private String[] tierModeCreStrMini = {
				"Tier_Full", 
				"Tier_Rsvd", 
				"Tier_Copy"};

		private String[] tierModeCreStr = {
				"Tier_Full", 
				"Tier_Rsvd"};

		private String[] tierModeCreStrMiniAmd = {
				"Tier_Full", 
				"Tier_Copy"};

		private String[] tierModeCreStrAmd = {
				"Tier_Full"};

		private String[] tierModeSingleStr = {"Single"};

		private String[] tierInitStr = {
				"Fast_First", 
				"Fast_Last", 
				"Fast_Split"};
		private String[] tierInitResStr = {
				"Reserve_First",
				"Reserve_Last"};
		
		private String[] tierInitResAdvStrUat = {
				"Reserve_Adv_First",
				"Reserve_Adv_Last"};
		
		private String []tierInitSingleStr = {
				"Reserve_Last"};
		
		/**
		 * This holds one entry that is a single space, not an empty array, so anything built from
		 * it gets exactly one item.
		 */
		private String []tierInitModStr = {
				" "};
		
		private String[] policyStr = {
				"Read IO",
				"Read & Write IO", 
				"Read Blocks",
				"Read & Write Blocks"};

		private String[] vdiskTypeStr = {
				"Linear",
				"Stripe"};

		/**
		 * The trailing comma is legal in a Java array initializer and adds no element, so this
		 * array holds only "Linear". The same applies to the other lists that end in a comma.
		 */
		private String[] vdiskTypeStrAmd = {
				"Linear",};

		private String[] vdiskTypeSingleStr = {
				"Single"};

		private String[] entPageSizeStr = {
				"4M",
				"2M",
				"1M",
				"512K",
				"256K",
				"128K",
				"Custom"};

		private String[] clientPageSizeStr = {
				"4M",};

		private String[] modDriveTypeStr = {
				"Virtual SSD",
				"Virtual HDD"};

		private String[] driveTypeStrSsd = {
				"Autodetect [SSD]",
				"Virtual SSD",
				"Virtual HDD"};

		private String[] driveTypeStrHdd = {
				"Autodetect [HDD]",
				"Virtual SSD",
				"Virtual HDD"};

		private String[] createCacheNoLicStr = {
				"Disabled",};

		/**
		 * Each cache list repeats the one before it and adds the next larger size, so its last
		 * entry is the largest it offers.
		 */
		private String[] createCache2GLicStr = {
				"Disabled",
				"2G Cache",};

		private String[] createCache4GLicStr = {
				"Disabled",
				"2G Cache",
				"4G Cache",};

		private String[] createCache8GLicStr = {
				"Disabled",
				"2G Cache",
				"4G Cache",
				"8G Cache",};

		private String[] deleteCacheStr = {
				"Yes",
				"No"};

		private Dimension dPanelSpacer;

	}
}
