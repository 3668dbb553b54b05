package garrevik;

import static org.junit.Assert.assertEquals;

import javax.swing.JFrame;
import javax.swing.JLabel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import standins.StandIns;

public class StartTest {
    private Process service;

    @Before
    public void standIns() throws Exception {
        StandIns.freshData();
        service = StandIns.startService();
    }

    @After
    public void stop() {
        service.destroy();
    }

    @Test
    public void startShowsTheSamplesTierCount() throws Exception {
        ConfigPanel panel = Screens.newPanel(new JFrame());
        assertEquals("     Status: 1 FuzeDrive", ((JLabel) Screens.get(panel, "statusLabel")).getText());
    }
}
