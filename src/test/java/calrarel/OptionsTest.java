/*
 * Checks that OK stores a midlet's options in the record store and Cancel drops changes. It exits
 * the launcher and starts it again to see the stored values come back.
 */
package calrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest {

@Test
public void okKeepsTheOptionsAcrossStartsAndCancelChangesNothing()throws Exception{
 // --rms file keeps record stores on disk under Host.home, so the second start reads what the
 // first one saved.
 Host.start("--rms","file");
 Form form=Host.options(1);
 ((ChoiceGroup)form.get(0)).setSelectedIndex(2,true);
 ((ChoiceGroup)form.get(1)).setSelectedIndex(1,true);
 ((TextField)form.get(2)).setString("35");
 ((TextField)form.get(3)).setString("700");
 Host.command("OK");
 ((TextField)Host.options(1).get(3)).setString("900");
 Host.command("Cancel");
 // The device pauses the launcher, then Exit destroys the paused midlet and ends the launcher.
 Host.command(1,"Run");
 Host.shown(null);
 MIDletBridge.getMIDletAccess(CalraRel.calraRel).pauseApp();
 Host.state(1,1);
 Host.command(1,"Exit");
 Host.state(1,0);
 // Waits up to about 5 s for the launcher to end.
 for(int i=0;i<100&&MIDletBridge.getCurrentMIDlet()==CalraRel.calraRel;i++)Thread.sleep(50);
 assertNotSame(CalraRel.calraRel,MIDletBridge.getCurrentMIDlet());
 Host.start("--rms","file");
 form=Host.options(1);
 assertEquals(2,((ChoiceGroup)form.get(0)).getSelectedIndex());
 assertEquals(true,((ChoiceGroup)form.get(1)).isSelected(1));
 assertEquals("35",((TextField)form.get(2)).getString());
 assertEquals("700",((TextField)form.get(3)).getString());
 Host.command("Cancel");
 // Entry 0 was never changed, so it still shows the default hold time.
 assertEquals("1500",((TextField)Host.options(0).get(3)).getString());
}
}
