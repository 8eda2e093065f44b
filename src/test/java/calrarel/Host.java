/*
 * Runs the launcher headless in MicroEmulator and drives it as a user would, for the tests. Most
 * helpers poll current() because screens change on other threads. shown waits for a title, command
 * finds a command by its label and fires it, and state waits for an entry's icon. field reads the
 * launcher's private fields through reflection.
 */
package calrarel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CalraRel in MicroEmulator headless, in a home folder of its own, and works its screens as
 * a user would: commands by label, keys through the device.
 */
public class Host {

/**
 * The folder name is unique to this JVM. The static block sets user.home before the emulator
 * starts, so its settings and record stores stay in this folder.
 */
public static final File home=new File("target","home"+System.nanoTime()).getAbsoluteFile();
static{System.setProperty("user.home",home.getPath());}

public static void start(String... args)throws Exception{
 String all[]=new String[args.length+3];
 System.arraycopy(args,0,all,0,args.length);
 // Adds the launcher class and the system class loader after any caller's options, such as --rms
 // file.
 all[args.length]="--appclassloader";all[args.length+1]="system";all[args.length+2]="calrarel.CalraRel";
 Headless.main(all);
 // Returns only once the launcher's list is showing.
 shown("Midlets");
}
public static DisplayAccess device(){
 return MIDletBridge.getMIDletAccess(CalraRel.calraRel).getDisplayAccess();
}
public static Displayable current(){
 return CalraRel.calraRel.display.getCurrent();
}
// Waits for a screen with this title (null for a Canvas): the device changes screens on its event thread.
public static Displayable shown(String title)throws Exception{
 // Polls up to 100 times at 50 ms, about 5 s, before failing.
 for(int i=0;i<100;i++){Displayable d=current();
  if(d!=null&&(title==null?d.getTitle()==null:title.equals(d.getTitle())))return d;
  Thread.sleep(50);
 }
 throw new AssertionError("not shown: "+title+", shown: "+current().getTitle());
}
// A command that the device offers on the current screen, the focused item's among them.
public static Command find(String label)throws Exception{
 // getCommands is not public, so it is reached by reflection.
 Method m=Displayable.class.getDeclaredMethod("getCommands");
 m.setAccessible(true);
 Vector v=(Vector)m.invoke(current());
 for(int i=0;i<v.size();i++)
  if(((Command)v.elementAt(i)).getLabel().equals(label))return (Command)v.elementAt(i);
 return null;
}
// An item's command is offered once the user scrolls down to the item.
public static void command(String label)throws Exception{
 // Tries up to 10 times, pressing a key between tries and waiting 100 ms for the focus to move.
 for(int n=0;n<10;n++){Command c=find(label);
  if(c!=null){device().commandAction(c,current());return;}
  device().keyPressed(-2);
  Thread.sleep(100);
 }
 throw new AssertionError("no "+label+" on "+current().getTitle());
}
public static void command(int entry,String label)throws Exception{
 ((List)shown("Midlets")).setSelectedIndex(entry,true);
 command(label);
}
public static Form options(int entry)throws Exception{
 command(entry,"Options");
 return (Form)shown("Options");
}
// Waits for the entry's icon to show this state (0 stopped, 1 paused, 2 running): the launcher
// handles its commands on threads of their own.
public static void state(int entry,int s)throws Exception{
 for(int i=0;i<100;i++){
  // Compares image identity, so the state is told by which of the entry's icon objects the list
  // shows.
  if(((List)field("midletList")).getImage(entry)==((Image[][])field("midletIcons"))[entry][s])return;
  Thread.sleep(50);
 }
 throw new AssertionError("entry "+entry+" not in state "+s);
}
public static Object field(String name)throws Exception{
 Field f=CalraRel.class.getDeclaredField(name);
 f.setAccessible(true);
 return f.get(CalraRel.calraRel);
}
}
