/*
 * A Canvas midlet that appends each key press it receives to the static keys string and repaints.
 * Each key event goes first to the launcher on a new thread, and only presses the launcher doesn't
 * claim reach keys. Exit ends the midlet and Pause pauses it through the launcher.
 */
package sample;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

/**
 * A bundled Canvas midlet: shows the keys that reach it. The launcher sees each key first, off
 * the event thread, since a held minimize key blocks.
 */
public class CanvasSample extends FakeMIDlet implements CommandListener {

static{staticInit();}
/**
 * Holds every press the midlet keeps, each as the code followed by a space.
 */
public static String keys;
/**
 * Is run again by ClassManager.reinitClass, which empties keys so a new run starts with no keys.
 */
static void staticInit(){
 CalraRel.classLoaded("sample.CanvasSample");
 keys="";
}
private Command exitCommand=new Command("Exit",Command.EXIT,1),
 pauseCommand=new Command("Pause",Command.SCREEN,2);
private Canvas canvas=new Canvas(){
 protected void paint(Graphics g){
  g.setColor(0xffffff);
  g.fillRect(0,0,getWidth(),getHeight());
  g.setColor(0);
  g.drawString("Keys: "+keys,0,0,Graphics.TOP|Graphics.LEFT);
 }
 // Passes 0 for a press, 1 for a repeat and 2 for a release to key.
 protected void keyPressed(int k){key(this,k,0);}
 protected void keyRepeated(int k){key(this,k,1);}
 protected void keyReleased(int k){key(this,k,2);}
};

/**
 * A new thread per event keeps the event thread free while the launcher waits on a held key, but
 * two threads may run in either order.
 */
private void key(final Canvas c,final int k,final int event){
 new Thread(){
  public void run(){
   boolean launcherKey=event==0?CalraRel.keyPressed(c,k):event==1?CalraRel.keyRepeated(c,k):CalraRel.keyReleased(c,k);
   // Only presses the launcher did not claim are kept; repeats and releases are never recorded.
   if(!launcherKey&&event==0){keys+=k+" ";c.repaint();}
  }
 }.start();
}
protected void startApp(){
 canvas.addCommand(exitCommand);
 canvas.addCommand(pauseCommand);
 FakeDisplay display=FakeDisplay.getDisplay(this);
 // Registering through FakeDisplay lets Minimize be intercepted there before other commands reach
 // this midlet.
 display.setCommandListener(canvas,this);
 display.setCurrent(canvas);
}
protected void pauseApp(){}
protected void destroyApp(boolean unconditional){}
public void commandAction(Command c,Displayable d){
 if(c==exitCommand)notifyDestroyed();
 else notifyPaused();
}
}
