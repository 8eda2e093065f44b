/*
 * Drives a bundled midlet through the launcher on MicroEmulator and checks the screen switching,
 * the Minimize rules and the alert for a class that can't be found. All of its tests share one
 * launcher started once.
 */
package calrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class FakeDisplayTest {

@BeforeClass
public static void start()throws Exception{
 Host.start();
}

@Test
public void runPauseSwitchBackAndExit()throws Exception{
 // The device selects Run on its event thread; the info screen shows while the midlet, held here, is made.
 Field displays=FakeDisplay.class.getDeclaredField("displays");
 displays.setAccessible(true);
 // Hashtable methods lock the table, so FakeDisplay.getDisplay, called while FormSample is
 // constructed, waits here until the info screen has been seen.
 synchronized(displays.get(null)){
  ((List)Host.shown("Midlets")).setSelectedIndex(0,true);
  final Command run=Host.find("Run");
  // callSerially runs the command on the device's event thread, as a real key press would.
  CalraRel.calraRel.display.callSerially(new Runnable(){
   public void run(){Host.device().commandAction(run,Host.current());}
  });
  Host.shown("CalraRel");
 }
 Displayable form=Host.shown("Form sample");
 Host.state(0,2);
 Host.command("Pause");
 Host.shown("Midlets");
 Host.state(0,1);
 Host.command(0,"Run");
 // The same form shows again, so Run after a pause resumes the midlet instead of making a new one.
 assertSame(form,Host.shown("Form sample"));
 Host.state(0,2);
 Host.command("Exit");
 Host.shown("Midlets");
 Host.state(0,0);
}

// Each row: To all (else To first), Form and TextBox chosen, then whether the form and the note get Minimize.
@Test
public void minimizeGoesToTheFirstOrAllScreensOfTheChosenTypes()throws Exception{
 // Row 0 is To first with Form and TextBox chosen, so the form gets Minimize and the note does
 // not. Row 1 is To all, so both get it. Row 2 is To all with only TextBox chosen, so only the
 // note gets it.
 boolean rows[][]={{false,true,true,true,false},{true,true,true,true,true},{true,false,true,false,true}};
 for(int r=0;r<rows.length;r++){boolean row[]=rows[r];
  Form options=Host.options(0);
  ((ChoiceGroup)options.get(0)).setSelectedIndex(row[0]?2:1,true);
  ((ChoiceGroup)options.get(1)).setSelectedFlags(new boolean[]{row[1],false,row[2]});
  Host.command("OK");
  Host.command(0,"Run");
  Host.shown("Form sample");
  assertEquals(row[3],Host.find("Minimize")!=null);
  Host.command("Note");
  Host.shown("Note");
  assertEquals(row[4],Host.find("Minimize")!=null);
  Host.command("Back");
  Host.shown("Form sample");
  if(row[3]){
   // Minimize returns to the list while the midlet keeps running, so the entry stays in state 2.
   Host.command("Minimize");
   Host.shown("Midlets");
   Host.state(0,2);
  }else Host.command("Pause");
  Host.command(0,"Kill");
  Host.state(0,0);
 }
}

@Test
public void aClassThatIsMissingShowsAnAlertUntilDismissed()throws Exception{
 // Changes the launcher's own array, so the next Run looks for a class that doesn't exist.
 String names[]=(String[])Host.field("midletClassNames");
 names[1]="sample.Missing";
 Host.command(1,"Run");
 Alert alert=(Alert)Host.shown("Error");
 // The alert is still showing after the wait, so it stays until it is dismissed.
 Thread.sleep(500);
 assertSame(alert,Host.current());
 Host.device().commandAction(Alert.DISMISS_COMMAND,alert);
 Host.shown("Midlets");
 assertNull(CalraRel.calraRel.currentMIDlet());
 // Restores the entry for later tests.
 names[1]="sample.CanvasSample";
}
}
