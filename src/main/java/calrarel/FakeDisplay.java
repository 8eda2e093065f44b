/*
 * Routes a bundled midlet's screens to the real display and keeps one FakeDisplay per midlet
 * instance. setCurrent always records the screen, but it shows it only while that midlet's class
 * is the launcher's current one. activate re-shows the recorded screen when the midlet becomes
 * current again. Commands on registered screens come back through commandAction, which handles
 * Minimize itself and passes every other command on to the midlet's own listener.
 */
package calrarel;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import m_m.MidletOptions;

/**
 * A bundled midlet's display. Its screens reach the real display only while its midlet is the
 * current one, and it adds the Minimize command that the options ask for.
 */
public class FakeDisplay implements CommandListener {

private static Display realDisplay;
/**
 * Maps each FakeMIDlet to its display. release drops the entry, so getDisplay for the same midlet
 * afterwards builds a fresh display with minimizeAdded false.
 */
private static Hashtable displays=new Hashtable();
private static Command minimizeCommand=new Command("Minimize",Command.SCREEN,90);
private FakeMIDlet midlet;
private Displayable current;
/**
 * Holds the midlet's listener for each registered screen.
 */
private Hashtable listeners=new Hashtable();
/**
 * Holds the first-screen rule of mode 1 for this display, so one midlet instance gets Minimize on
 * one screen at most.
 */
private boolean minimizeAdded;

private FakeDisplay(FakeMIDlet midlet){
 this.midlet=midlet;
}
public static void setRealDisplay(Display display){
 realDisplay=display;
}
public static FakeDisplay getDisplay(FakeMIDlet midlet){FakeDisplay d=(FakeDisplay)displays.get(midlet);
 if(d==null){d=new FakeDisplay(midlet);displays.put(midlet,d);}
 return d;
}
public static void release(FakeMIDlet midlet){
 displays.remove(midlet);
}
public void activate(){
 realDisplay.setCurrent(current);
}
public Displayable getCurrent(){
 return current;
}
public void setCurrent(Displayable d){MidletOptions o=CalraRel.currOptions;
 // The index matches the order of MidletOptions.types. Any other Displayable, such as a Canvas or
 // an Alert, gets -1 and never gets Minimize.
 int type=d instanceof Form?0:d instanceof List?1:d instanceof TextBox?2:-1;
 // Mode 1 adds Minimize to the first screen of a chosen type in this run, mode 2 to all of them.
 if(type!=-1&&o.types[type]&&(o.minimizeMode==2||o.minimizeMode==1&&!minimizeAdded)){
  d.addCommand(minimizeCommand);
  minimizeAdded=true;
 }
 current=d;
 // The screen reaches the device only when this midlet's class is the current one. Otherwise it
 // just waits in current for activate.
 if(CalraRel.calraRel.currentMIDlet()==midlet.getClass())realDisplay.setCurrent(d);
}
// The midlet's listener for d: Minimize is handled here, every other command reaches it.
public void setCommandListener(Displayable d,CommandListener l){
 listeners.put(d,l);
 d.setCommandListener(this);
}
public void commandAction(Command c,Displayable d){
 if(c==minimizeCommand)CalraRel.midletMinimized();
 else ((CommandListener)listeners.get(d)).commandAction(c,d);
}
}
