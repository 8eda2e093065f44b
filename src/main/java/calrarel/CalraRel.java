/*
 * Runs several bundled midlets inside one MIDlet. startApp reads the midlet table from the
 * /META-INF/MIDLETS resource, restores each midlet's options from a record list by position, and
 * shows a List whose entries get stopped, paused or running badges. List and form commands each
 * run on a new thread through handleCommand, which starts, kills, configures or minimizes the
 * selected entry; midlets[i], its list icon and loadedClasses[i] are kept in step by that index.
 * The static hooks keyPressed, keyRepeated and keyReleased read currOptions, which startMidlet
 * sets, to minimize the running midlet on a long key hold. classLoaded and getPrefixedString map
 * class and resource names to a midlet through its group string, and all of this needs startApp to
 * have run first to set calraRel, display and the per-midlet arrays.
 */
package calrarel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import m_m.InfoForm;
import m_m.KeySetter;
import m_m.MidletOptions;
import m_m.OptionList;

import misc.LogPrintStream;

/**
 * Host MIDlet and the single listener for the list, the options form and the key field's item
 * command.
 */
public class CalraRel extends MIDlet implements CommandListener,ItemCommandListener {

public Display display;
/**
 * Set in startApp so the static key hooks and midletMinimized can reach the display and list.
 */
public static CalraRel calraRel;
/**
 * Class of the midlet on screen; showList clears it, so currentMIDlet returns null while the
 * launcher list is shown.
 */
private Class currentClass;
public MidletOptions midletOptions[];
/**
 * Options of the midlet most recently started by startMidlet, read by the key hooks.
 */
public static MidletOptions currOptions;
private OptionList optionStore;
private static int midletCount;
private static String midletClassNames[];
private static String midletPrefixes[];
/**
 * A null slot means that midlet is not running.
 */
private FakeMIDlet midlets[];
private static String midletGroups[];
/**
 * Class names per slot, in the order classLoaded recorded them; cleanClasses walks them in reverse
 * and reinitClasses forward.
 */
private static Vector loadedClasses[];
/**
 * Per-slot re-entry guard: while destroyMidlet is calling destroyApp, a nested call for the same
 * slot returns at once.
 */
private boolean destroying[];
private KeySetter keySetter=new KeySetter();

private static Image defaultIcon;
static {try{defaultIcon=Image.createImage("/m/df.png");}catch(IOException e){defaultIcon=Image.createImage(Image.createImage(16,16));}}
/**
 * Indices 0, 1 and 2 hold the stopped, paused and running composites and index 3 the plain icon;
 * startMidlet compares list images by identity against index 1.
 */
private Image midletIcons[][];

public static Image logo;
/**
 * Index order is stopped, paused, running, matching the badge index used in createIcons.
 */
private static Image stateIcons[]=new Image[3];
static {
 // Blank 8x8 fallbacks keep createIcons from drawing a null badge.
 try{stateIcons[0]=Image.createImage("/m/st.png");}catch(IOException e){stateIcons[0]=Image.createImage(Image.createImage(8,8));}
 try{stateIcons[1]=Image.createImage("/m/ps.png");}catch(IOException e){stateIcons[1]=Image.createImage(Image.createImage(8,8));}
 try{stateIcons[2]=Image.createImage("/m/rn.png");}catch(IOException e){stateIcons[2]=Image.createImage(Image.createImage(8,8));}
 try{logo=Image.createImage("/m/calrarel.png");}catch(IOException e){}
}
/**
 * startApp runs again after every pause, but the setup below must run only once.
 */
public boolean started = false;


private List midletList=new List("Midlets",Choice.IMPLICIT);
private Command
 runCommand=new Command("Run",Command.SCREEN,1),
 infoCommand=new Command("Info",Command.SCREEN,10),
 optionsCommand=new Command("Options",Command.SCREEN,20),
 killCommand=new Command("Kill",Command.SCREEN,50),
 minimizeCommand=new Command("Minimize",Command.SCREEN,90),
 exitCommand=new Command("Exit",Command.SCREEN,100),
 okCommand=new Command("OK",Command.OK,1),
 cancelCommand=new Command("Cancel",Command.CANCEL,1);
private Form optionsForm=new Form("Options");
private ChoiceGroup
 minimizeChoice=new ChoiceGroup("Append minimize",ChoiceGroup.EXCLUSIVE,new String[]{"Don't","To first","To all"},null),
 typesChoice=new ChoiceGroup("Types",ChoiceGroup.MULTIPLE,new String[]{"Form","List","TextBox"},null);
/**
 * At most four digits, so key codes and hold times in milliseconds top out at 9999.
 */
private TextField
 keyField=new TextField("Key","42",4,TextField.NUMERIC),
 timeField=new TextField("Time","1500",4,TextField.NUMERIC);
private Command setKeyCommand=new Command("Set key",Command.OK,1);

public void destroyApp(boolean unconditional)throws MIDletStateChangeException{
 destroyAll(unconditional);
}
/**
 * Pausing every hosted midlet first means the list, not a stale midlet screen, is shown on resume.
 */
public void pauseApp(){
 pauseAll();
 showList();
}
public void startApp() throws MIDletStateChangeException{
 if(!started){
  started=true;
  calraRel=this;
  display=Display.getDisplay(this);
  FakeDisplay.setRealDisplay(display);
  
  loadMidlets();
  
  // Record i holds the options of midlet i. For example, with two stored records and three
  // midlets, slots 0 and 1 load and slot 2 is appended with defaults, so afterwards the store has
  // at least midletCount records.
  optionStore=new OptionList(100);
  optionStore.open("calrarel_options");
  for(int i=0;i<midletCount&&i<optionStore.size();i++)
   optionStore.load(i,midletOptions[i]);
  if(optionStore.size()<midletCount)
   for(int i=optionStore.size();i<midletCount;i++)
    optionStore.add(midletOptions[i]);
  
  midletList.setCommandListener(this);
  midletList.addCommand(minimizeCommand);
  midletList.addCommand(exitCommand);
  // Run, Kill and Options act on the selected index, so they are only offered when there is at
  // least one entry.
  if(midletList.size()>0){
   midletList.addCommand(runCommand);
   midletList.setSelectCommand(runCommand);
   midletList.addCommand(killCommand);
   midletList.addCommand(optionsCommand);
  }
  midletList.addCommand(infoCommand);
  optionsForm.setCommandListener(this);
  optionsForm.append(minimizeChoice);
  optionsForm.append(typesChoice);
  optionsForm.append(keyField);
  optionsForm.append(timeField);
  // Set key is an item command, so it arrives through commandAction(Command,Item).
  keyField.addCommand(setKeyCommand);keyField.setItemCommandListener(this);
  optionsForm.addCommand(okCommand);
  optionsForm.addCommand(cancelCommand);
 }
 showList();
}
/**
 * Reads the selected index again, so it relies on the list selection being unchanged since
 * fillOptionsForm filled the form.
 */
private void applyOptions(){int i=midletList.getSelectedIndex();
 // An emptied key or time field keeps its value.
 try{midletOptions[i].setKey(Integer.parseInt(keyField.getString()));}catch(NumberFormatException e){}
 try{midletOptions[i].setHoldTime(Integer.parseInt(timeField.getString()));}catch(NumberFormatException e){}
 // Fills the existing types array in place, in Form, List, TextBox order.
 typesChoice.getSelectedFlags(midletOptions[i].types);
 midletOptions[i].minimizeMode=minimizeChoice.getSelectedIndex();
 optionStore.save(i,midletOptions[i]);
 showList();
}
private void fillOptionsForm(){int i=midletList.getSelectedIndex();
 keyField.setString(midletOptions[i].getKey()+"");
 timeField.setString(midletOptions[i].getHoldTime()+"");
 minimizeChoice.setSelectedIndex(midletOptions[i].minimizeMode,true);
 typesChoice.setSelectedFlags(midletOptions[i].types);
 display.setCurrent(optionsForm);
}

// Reads the midlet list: a count, then "name,icon,class,prefix" lines, then one class group line per midlet ("." repeats the previous one)
private void loadMidlets(){InputStream listStream=getClass().getResourceAsStream("/META-INF/MIDLETS");
 if(listStream!=null)try{
  midletCount=Integer.parseInt(readLine(listStream));
  midletPrefixes=new String[midletCount];
  midletClassNames=new String[midletCount];
  midlets=new FakeMIDlet[midletCount];
  destroying=new boolean[midletCount];
  // Four images per slot: three state composites plus the plain icon.
  midletIcons=new Image[midletCount][4];
  midletGroups=new String[midletCount];
  midletOptions=new MidletOptions[midletCount];
  for(int i=0;i<midletCount;i++)midletOptions[i]=new MidletOptions();
  loadedClasses=new Vector[midletCount];
  for(int i=0;i<midletCount;i++)
   loadedClasses[i]=new Vector();
  // For example "Calc, /calc.png, calc.Main, calc" gives name "Calc", icon "/calc.png", class
  // "calc.Main" and prefix "calc"; the prefix is everything after the third comma.
  for(int i=0;i<midletCount;i++){String line=readLine(listStream);
   int pos1=line.indexOf(','),
    pos2=line.indexOf(',',pos1+1),
    pos3=line.indexOf(',',pos2+1);
   // A line with fewer than three commas leaves this slot's class name and prefix unset; it is
   // listed as it reads, with the default icon, so list entries stay in step with the slots.
   if(pos1==-1||pos2==-1||pos3==-1){midletList.append(line,midletIcons[i][3]=defaultIcon);continue;}
   String name=line.substring(0,pos1).trim(),
    icon=line.substring(pos1+1,pos2).trim(),
    className=line.substring(pos2+1,pos3).trim(),
    classPrefix=line.substring(pos3+1).trim();
   Image sicon=defaultIcon;
   // Any failure, such as a missing resource, keeps the default icon.
   try{sicon=Image.createImage(icon);}catch(Throwable e){}
   midletClassNames[i]=className;
   midletPrefixes[i]=classPrefix;
   midletIcons[i][3]=sicon;
   midletList.append(name,sicon);
  }
  // The group carries forward: the lines "{a.X}{a.Y}" then "." give both midlets that string, and
  // a leading "." gives the empty string.
  String group="";
  for(int i=0;i<midletCount;i++){String g=readLine(listStream);
   if(g.equals("."))g=group;else group=g;
   midletGroups[i]=g;
  }
  listStream.close();
 }catch(IOException e){
  e.printStackTrace();
 }
 // Runs with midletCount zero when the resource is absent, so nothing is built.
 for(int i=0;i<midletCount;i++)createIcons(i);
}
// Builds the stopped, paused and running icons by drawing a state badge over the midlet icon
private void createIcons(int index){Image icon=midletIcons[index][3];
 // A new mutable image starts filled white, so transparent icon pixels show as white; the badge is
 // anchored to the bottom-right corner, and an immutable copy is stored.
 for(int state=0;state<3;state++){Image composite=Image.createImage(icon.getWidth(),icon.getHeight());
  composite.getGraphics().drawImage(icon,0,0,Graphics.TOP|Graphics.LEFT);
  composite.getGraphics().drawImage(stateIcons[state],icon.getWidth(),icon.getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
  midletIcons[index][state]=Image.createImage(composite);
 }
}


public Class currentMIDlet(){
 return currentClass;
}
public void showList(){
 currentClass=null;
 System.gc();
 display.setCurrent(midletList);
}
/**
 * A midlet with no instance is loaded, constructed and started; an existing one is only brought
 * back, and is restarted first if its badge shows paused.
 */
private void startMidlet(int i){out.println("running");
 currOptions=midletOptions[i];
 if(midlets[i]==null)try{
  // Detached so no other list command acts while the midlet is loading; the finally block
  // reattaches it.
  midletList.setCommandListener(null);
  infoForm.setText(midletList.getString(i));
  infoForm.setImage(midletIcons[i][3]);
  infoForm.setMode(1);
  display.setCurrent(infoForm);
  // For a slot that ran before, loadedClasses already lists its classes, and they are
  // reinitialized before the class is loaded again.
  reinitClasses(i);
  currentClass=Class.forName(midletClassNames[i]);
  // A class that is not a FakeMIDlet throws ClassCastException here and takes the error path.
  midlets[i]=(FakeMIDlet)currentClass.newInstance();
  midlets[i].setMidlet(this);
  midlets[i].startApp();
  midletList.set(i,midletList.getString(i),midletIcons[i][2]);
  // A midlet that set no screen during startApp leaves the launcher list visible.
  if(FakeDisplay.getDisplay(midlets[i]).getCurrent()==null)showList();
 }catch(Throwable t){
  Alert warn=new Alert("Error","Failed to start midlet:\n"+t,midletIcons[i][1],AlertType.ERROR);
  warn.setTimeout(Alert.FOREVER);
  showList();
  display.setCurrent(warn);
  t.printStackTrace();
  // Display and classes are released only when an instance was created before the failure.
  if(midlets[i]!=null){
   FakeDisplay.release(midlets[i]);
   try{cleanClasses(i);}
   catch(RuntimeException e){e.printStackTrace();}
  }
  midlets[i]=null;
 }finally{
  midletList.setCommandListener(this);
 }else{
  currentClass=midlets[i].getClass();
  // A paused midlet is started again; a minimized one is only shown.
  if(midletList.getImage(i)==midletIcons[i][1])try{
   midlets[i].startApp();
   midletList.set(i,midletList.getString(i),midletIcons[i][2]);
  }catch(MIDletStateChangeException e){}
  FakeDisplay.getDisplay(midlets[i]).activate();
 }
}
/**
 * Classes are cleaned last-loaded first, with a collection after each one.
 */
private void cleanClasses(int i){int j;
 for(j=loadedClasses[i].size()-1;j>=0;j--){
  ClassManager.cleanClass((String)loadedClasses[i].elementAt(j));
  System.gc();
 }
}
private void reinitClasses(int i){
 for(int j=0;j<loadedClasses[i].size();j++)
  ClassManager.reinitClass((String)loadedClasses[i].elementAt(j));
}
/**
 * explicit is true for Kill, Exit and destroyApp, which call the midlet's destroyApp;
 * midletDestroyed passes false because the midlet has already ended itself.
 */
private void destroyMidlet(int i,boolean explicit){
 if(destroying[i]||midlets[i]==null)return;
 destroying[i]=true;
 if(explicit)
  try{midlets[i].destroyApp(true);}
  catch(MIDletStateChangeException e){}
 FakeDisplay.release(midlets[i]);
 try{cleanClasses(i);}
 catch(RuntimeException ex){ex.printStackTrace();}
 midlets[i]=null;
 midletList.set(i,midletList.getString(i),midletIcons[i][0]);
 destroying[i]=false;
}
/**
 * The paused badge is what startMidlet later checks to decide whether to call startApp again.
 */
private void pauseMidlet(int i){
 if(midlets[i]!=null){
  midlets[i].pauseApp();
  midletList.set(i,midletList.getString(i),midletIcons[i][1]);
  System.gc();
 }
}
/**
 * Matches by identity and returns -1 when the midlet is not hosted.
 */
private int indexOfMidlet(FakeMIDlet midlet){
 for(int i=0;i<midlets.length;i++)
  if(midlets[i]==midlet)return i;
 return -1;
}
public static void midletMinimized(){
 calraRel.showList();
}


// Holding the minimize key longer than the configured time minimizes the running midlet
private static boolean minimizeRequested,keyReleased;
private static Timer holdTimer;
private static Object pressLock=new Object(),repeatLock=new Object(),releaseLock=new Object();
/**
 * Blocks the calling thread until the key is released or the hold timer fires. With a hold time of
 * 1500, a release at 800 ms sets keyReleased, cancels the timer and wakes this wait, so it returns
 * false; holding past 1500 ms makes the task vibrate, show the list and return true.
 */
public static boolean keyPressed(Canvas canvas,int k){
 if(k==currOptions.getKey()){
  // Flags are reset on each press of the minimize key.
  minimizeRequested=false;keyReleased=false;
  // Only one timer is scheduled per press. It is published once scheduled, as a release cancels it.
  if(holdTimer==null){Timer timer=new Timer();
   timer.schedule(new TimerTask(){
    public void run(){
     synchronized(pressLock){
      if(!keyReleased){
       calraRel.display.vibrate(200);
       minimizeRequested=true;
       midletMinimized();
       pressLock.notifyAll();
      }
     }
    }
   },currOptions.getHoldTime());
   holdTimer=timer;
  }
  synchronized(pressLock){
   // A release or a minimize that came before this wait ends the press at once.
   while(!keyReleased&&!minimizeRequested){try{
    pressLock.wait();
   }catch(Throwable t){}}
  }
  // Stopped and cleared so the next press schedules a fresh timer.
  holdTimer.cancel();
  holdTimer=null;
  synchronized(repeatLock){repeatLock.notifyAll();}
  synchronized(releaseLock){releaseLock.notifyAll();}
  return minimizeRequested;
 }
 return false;
}
/**
 * Holds repeats until keyPressed has finished and cleared the timer, then reports whether that
 * press minimized.
 */
public static boolean keyRepeated(Canvas canvas,int k){
 if(k==currOptions.getKey()){
  synchronized(repeatLock){
   while(holdTimer!=null){try{
    repeatLock.wait();
   }catch(Throwable t){}}
  }
  return minimizeRequested;
 }
 return false;
}
/**
 * Returns true when the hold already minimized, so the release can be kept from the midlet.
 */
public static boolean keyReleased(Canvas canvas,int k){
 if(k==currOptions.getKey()){
  keyReleased=true;
  if(holdTimer!=null)holdTimer.cancel();
  if(minimizeRequested)return true;
  synchronized(pressLock){pressLock.notifyAll();}
  // Waits while a press holds the timer, until keyPressed has woken up and cleared it.
  synchronized(releaseLock){while(holdTimer!=null){try{releaseLock.wait();}catch(Throwable t){}}}
  return false;
 }
 return false;
}


public void midletPaused(FakeMIDlet midlet){
 int i=indexOfMidlet(midlet);
 if(i!=-1)pauseMidlet(i);
 showList();
}
public void midletDestroyed(FakeMIDlet midlet){
 int i=indexOfMidlet(midlet);
 if(i!=-1)destroyMidlet(i,false);
 showList();
}
public void startAll() throws MIDletStateChangeException{
 for(int i=0;i<midletCount;i++)
  if(midlets[i]!=null)
   midlets[i].startApp();
}
public void pauseAll(){
 for(int i=0;i<midletCount;i++)
  pauseMidlet(i);
}
public void destroyAll(boolean unconditional){
 for(int i=0;i<midletCount;i++)
  destroyMidlet(i,true);
}
/**
 * Item commands pass a null displayable; each branch depends only on the command.
 */
public void handleCommand(Command c,Displayable d){
if (c==exitCommand){
 destroyAll(true);
 notifyDestroyed();
}else if (c==minimizeCommand){
 // Under MIDP, a null current screen asks for the application to be moved to the background.
 display.setCurrent(null);
}else if(c==runCommand){
 startMidlet(midletList.getSelectedIndex());
}else if(c==killCommand){
 destroyMidlet(midletList.getSelectedIndex(),true);
}else if(c==infoCommand){
 infoForm.setMode(0);
 infoForm.setImage(logo);
 display.setCurrent(infoForm);
}else if(c==optionsCommand){
 fillOptionsForm();
}else if(c==okCommand){
 applyOptions();
}else if(c==cancelCommand){
 showList();
}else if(c==setKeyCommand){
 keySetter.show();
}
}
/**
 * Handlers run off the event thread, so a long startMidlet or a blocking dialog does not hold it.
 */
public void commandAction(final Command c,final Displayable d){
 new Thread(new Runnable(){
  public void run(){handleCommand(c,d);}
 }).start();
}
public void commandAction(final Command c,Item item){
 new Thread(new Runnable(){
  public void run(){handleCommand(c,null);}
 }).start();
}


/**
 * Reads up to a newline and drops carriage returns, so "abc\r\n" gives "abc"; at end of stream it
 * returns whatever was read, possibly "".
 */
public String readLine(InputStream s)throws IOException{int n;
 ByteArrayOutputStream baos=new ByteArrayOutputStream();
 while((n=s.read())!=-1&&n!='\n')
  if(n!='\r'){baos.write(n);}
 return getUtf8String(baos.toByteArray());
}
/**
 * Lengths over 65535 don't fit the two-byte prefix, and malformed input makes readUTF throw; both
 * give the empty string.
 */
public static String getUtf8String(byte bytes[]){
 return getUtf8String(bytes,0,bytes.length);
}
// Prepends the length so DataInputStream.readUTF can decode the bytes
public static String getUtf8String(byte bytes[],int offset,int length){
 try{
  ByteArrayOutputStream baos=new ByteArrayOutputStream();
  DataOutputStream dos=new DataOutputStream(baos);
  dos.writeShort(length);
  dos.write(bytes,offset,length);
  DataInputStream dis=new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
  return dis.readUTF();
 }catch(IOException ex){}
 return "";
}


/**
 * Groups list names in braces; with slot 1 holding "{a.B}{a.C}", the name "a.C" yields 1 unless an
 * earlier slot also contains it.
 */
private static int indexOfGroup(String group){
 for(int i=0;i<midletCount;i++)
  if(midletGroups[i].indexOf("{"+group+"}")!=-1)return i;
 return -1;
}
/**
 * Each class name is recorded once per slot; names in no group are ignored.
 */
public static void classLoaded(String className){
 int i=indexOfGroup(className);
 if(i!=-1&&!loadedClasses[i].contains(className))
  loadedClasses[i].addElement(className);
}
/**
 * The prefix "My App.x" becomes "__my_app_x", so "/data.bin" becomes "/__my_app_x/data.bin" and
 * "store" becomes "__my_app_x_store". With no matching group the prefix is empty, giving
 * "//data.bin" and "_store".
 */
public static String getPrefixedString(String s,String grp){
 int i=indexOfGroup(grp);
 String prefix=i==-1?"":"__"+
  midletPrefixes[i].toLowerCase()
   .replace('.','_').replace(' ','_').replace('\t','_').replace('@','_');
 if(s.startsWith("/"))s="/"+prefix+s;
 else s=prefix+"_"+s;
 return s;
}


private static InfoForm infoForm = new InfoForm();
/**
 * Only fills the form; the key is saved when OK runs applyOptions.
 */
public void setKeyCode(int keyCode){
 keyField.setString(keyCode+"");
 display.setCurrent(optionsForm);
}

/**
 * The log file name includes the start time in milliseconds, so each run writes to a distinct
 * name.
 */
public static final PrintStream out=new LogPrintStream(System.out,"file:///root1/log"+System.currentTimeMillis()+".txt");
}
