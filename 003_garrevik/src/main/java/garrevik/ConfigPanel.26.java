package garrevik;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel holds the tier creation settings, so the inner AdvancedDialog can set initMode and the
 * page size results directly.
 */
public class ConfigPanel extends JPanel implements ActionListener {

    private final JFrame mainWindow;

    /**
     * customDialogCancel, pageSizeOk and pageSizeK carry the outcome of the custom page size entry
     * back to the item listener.
     */
    private boolean customDialogCancel = false;
    private boolean pageSizeOk = false;
    private String pageSizeK = "";
    /**
     * These are the initMode codes set by the dialog: Fast_First 0, Fast_Last 1, Fast_Split 2,
     * Reserve_Last 6, Reserve_First 7, Copy_Last 8 and Copy_First 9.
     */
    private int initMode = 0;

    /**
     * This dialog picks the tier mode, the tier init mode and the page size. One listener serves
     * all its combo boxes and tells them apart by the event source.
     */
    class AdvancedDialog extends JDialog implements ActionListener, ItemListener {

        private JComboBox tierModeBox;
        private JComboBox tierInitBox;
        private JComboBox pageSizeBox;
        private JLabel tierInitLab;
        private int opType;
        private int customInx = 0;
        private boolean itemAlreadyCalled = false;
        private boolean modeIsFull;
        private boolean modeIsCopy;
        private String outTmp;
        private String previousEntry = "";

        @Override
        public void itemStateChanged(ItemEvent e) {

            String tierModeSel;
            ItemSelectable source = e.getItemSelectable();

            if (source == tierModeBox) {
                // With opType 0, a mode change refills tierInitBox and derives initMode from its
                // first entry. Any other opType leaves the box as it is and shows a preview for
                // the pair already selected.
                if (opType == 0) {
                    tierModeSel = (String) tierModeBox.getSelectedItem();
                    outTmp = "!!!!! AdvancedDialog itemStateChanged tierModeSel = " + tierModeSel;
                    outLog(outTmp, false);

                    tierModeSel = (String) tierModeBox.getSelectedItem();
                    if ("Single".equals(tierModeSel)) {
                        outLog("CREATETIER initMode set to SINGLE", false);
                        tierInitBox.removeAllItems();
                        tierInitLab.setEnabled(false);
                        tierInitBox.setEnabled(false);

                    } else if ("Tier_Copy".equals(tierModeSel)) {
                        modeIsFull = false;
                        modeIsCopy = true;
                        outLog("CREATETIER initMode set to COPY_TIER", false);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Copy_Last");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);

                    } else if ("Tier_Full".equals(tierModeSel)) {
                        modeIsFull = true;
                        modeIsCopy = false;
                        outLog("CREATETIER initMode set to FULL_TIER", false);
                        tierInitLab.setEnabled(true);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Fast_First");
                        tierInitBox.addItem("Fast_Last");
                        tierInitBox.addItem("Fast_Split");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);
                        // initMode is logged before it is recomputed below, so this shows the
                        // value from the previous choice.
                        outTmp = "CREATETIER initMode set to " + initMode;
                        outLog(outTmp, false);

                    } else if ("Tier_Rsvd".equals(tierModeSel)) {
                        modeIsFull = false;
                        modeIsCopy = false;
                        outLog("CREATETIER initMode set to RESERVE", false);
                        tierInitLab.setEnabled(true);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Reserve_First");
                        tierInitBox.addItem("Reserve_Last");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);
                        outTmp = "CREATETIER initMode set to " + initMode;
                        outLog(outTmp, false);
                    }
                    outLog("CREATETIER modeIsFull = " + modeIsFull + " " +
                            "CREATETIER modeIsCopy = " + modeIsCopy, false);

                    // This is read after the box is refilled, so it is the first entry just added,
                    // or null when "Single" emptied the box.
                    String tierInitSel = (String) tierInitBox.getSelectedItem();

                    if (modeIsFull) {
                        if (null != tierInitSel) {
                            if ("Fast_First".equals(tierInitSel)) {
                                initMode = 0;
                            } else if ("Fast_Last".equals(tierInitSel)) {
                                initMode = 1;
                            } else if ("Fast_Split".equals(tierInitSel)) {
                                initMode = 2;
                            } else {
                                // default to Fast_First
                                initMode = 0;
                            }
                        } else {
                            if ("Reserve_First".equals(tierInitSel)) {
                                initMode = 7;
                            } else if ("Reserve_Last".equals(tierInitSel)) {
                                initMode = 6;
                            } else {
                                // default to Reserve_First
                                initMode = 7;
                            }
                        }
                        outTmp = "CREATETIER itemstate full tier initMode set to " + initMode;
                        outLog(outTmp, false);
                    } else {
                        // reserve or copy tier mode
                        if ("Reserve_First".equals(tierInitSel)) {
                            initMode = 7;
                        } else if ("Reserve_Last".equals(tierInitSel)) {
                            initMode = 6;
                        } else if ("Copy_First".equals(tierInitSel)){
                            initMode = 9;
                        } else if ("Copy_Last".equals(tierInitSel)) {
                            initMode = 8;
                        } else {
                            // default to Reserve_First
                            initMode = 7;
                        }
                        outTmp = "CREATTIER itemstate reserve initMode set to " + initMode;
                        outLog(outTmp, false);
                    }
                } else {
                    // show a preview of the tiering that is selected (Picture)

                    tierModeSel = (String) tierModeBox.getSelectedItem();
                    String tierInitSel = (String) tierInitBox.getSelectedItem();

                    outTmp = "!!!!! AdvancedDialog itemStateChanged MOD tierModeSel = " + tierModeSel;
                    outLog(outTmp, false);

                    if (null != tierModeSel) {
                        if ("Single".equals(tierModeSel)) {
                            showSinglePic();
                        } else if ("Tier_Full".equals(tierModeSel)) {
                            // A blank entry counts as "Fast_Last". Anything else, null included,
                            // ends at Fast_First with initMode 0.
                            if ("Fast_Last".equals(tierInitSel) ||
                                    "Reserve_Last".equals(tierInitSel) ||
                                    " ".equals(tierInitSel)) {
                                showFastLastPic();
                                initMode = 1;
                                outLog("Tier_Full selected initMode to FAST_LAST", false);
                            } else if ("Fast_Split".equals(tierInitSel)) {
                                showFastSplitPic();
                                initMode = 2;
                                outLog("Tier_Full selected initMode to FAST_SPLIT", false);
                            } else {
                                showFastFirstPic();
                                initMode = 0;
                                outLog("Tier_Full selected initMode to FAST_FIRST == 0", false);
                            }
                        } else if ("Tier_Rsvd".equals(tierModeSel)) {
                            if ("Fast_First".equals(tierInitSel) ||
                                    "Reserve_First".equals(tierInitSel)) {
                                showReserveFirstPic();
                                initMode = 7;
                                outLog("Tier_Rsvd selected initMode to RESERVE_FIRST", false);
                            } else {
                                showReserveLastPic();
                                initMode = 6;
                                outLog("Tier_Rsvd selected initMode to RESERVE_LAST == 6", false);
                            }

                        } else if ("Tier_Rsvd_Adv".equals(tierModeSel)) {
                            // This mode reuses codes 9 and 8, the same values the copy modes set.
                            if ("Fast_First".equals(tierInitSel) ||
                                    "Reserve_First".equals(tierInitSel) ||
                                    "Reserve_Adv_First".equals(tierInitSel)) {
                                showReserveFirstPic();
                                initMode = 9;
                                outLog("Tier_Rsvd_Adv selected initMode to RESERVE_ADV_FIRST == 9", false);
                            } else {
                                showReserveLastPic();
                                initMode = 8;
                                outLog("Tier_Rsvd_Adv selected initMode to RESERVE_ADV_LAST == 8", false);
                            }

                        } else if ("Tier_Copy".equals(tierModeSel)) {
                            if ("Copy_First".equals(tierInitSel) ||
                                    "Copy_Tier".equals(tierInitSel)) {
                                showCopyFirstPic();
                                initMode = 9;
                                outLog("Copy_tier selected initMode to COPY_FIRST == 9", false);
                            } else {
                                showCopyLastPic();
                                initMode = 8;
                                outLog("Copy_last selected initMode to COPY_LAST == 8", false);
                            }

                        } else {
                            showNoPic();
                        }
                    } else {
                        showNoPic();
                    }
                }

            } else {
                // Events from any box other than tierModeBox land here. Only pageSizeBox events do
                // work, and others leave the loop on the first pass.
                outTmp = "!!!!! AdvancedDialog itemStateChanged pageSizeOk " + pageSizeOk;
                outLog(outTmp, false);

                if (!customDialogCancel) {
                    // The loop repeats only while the entry is rejected and not cancelled. Every
                    // accepted path, and every event not from pageSizeBox, leaves with break.
                    while (!customDialogCancel) {
                        if (source == pageSizeBox) {
                            outLog("AdvancedDialog itemStateChanged source == pageSizeBox", false);
                            String selPageSize = (String) pageSizeBox.getSelectedItem();
                            outTmp = "Advanced selected item " + selPageSize;
                            outLog(outTmp, false);
                            // After a successful custom entry, itemAlreadyCalled lets the next
                            // pageSizeBox event through once without reopening the dialog, then
                            // clears itself. Any choice other than "Custom" is accepted as it is.
                            if (itemAlreadyCalled || !"Custom".equals(selPageSize)) {
                                itemAlreadyCalled = false;
                                pageSizeOk = true;
                                break;
                            }
                        } else {
                            outLog("AdvancedDialog itemStateChanged source NOT pageSizeBox", false);
                            break;
                        }

                        outLog("AdvancedDialog Custom selected", false);
                        // let the custom page size dialog validate the entry
                        new CustomPageSizeDialog(mainWindow, true, previousEntry);

                        // pageSizeOk and pageSizeK are read as soon as the dialog constructor
                        // returns, so the entry must be settled by then. previousEntry is handed
                        // to the next dialog as its starting text.
                        if (pageSizeOk) {
                            outLog("AdvancedDialog CustomPageSizeDialog successful entry", false);
                            itemAlreadyCalled = true;
                            previousEntry = pageSizeK;
                            break;
                        } else {
                            outLog("AdvancedDialog CustomPageSizeDialog NOT successful entry", false);
                            previousEntry = "";
                            pageSizeBox.setSelectedIndex(0);
                            // Going to index 0 and then back to customInx makes the box fire fresh
                            // item events, and each one re-enters this method, so the pass for
                            // customInx opens the custom dialog again. Selecting the index already
                            // shown would fire no change.
                            pageSizeBox.setSelectedIndex(customInx);
                        }
                    }
                } else {
                    // A pending cancel is consumed here. The flag is cleared before index 0 is
                    // selected, so the nested event from that selection takes the normal path.
                    outLog("AdvancedDialog CustomPageSizeDialog cancel pressed", false);
                    customDialogCancel = false;
                    pageSizeBox.setSelectedIndex(0);
                }
            }
        }
    }
}
