/*
 * A Form midlet that counts fresh starts in its own prefixed record store and counts runs in a
 * static vector. staticInit resets that vector, and it has a note screen reached by Note. Its
 * screens and listeners all go through its FakeDisplay, so the launcher controls when they show
 * and adds Minimize.
 */
package sample;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;
import calrarel.FakeDisplay;
import calrarel.FakeMIDlet;

/**
 * A bundled Form midlet: counts its starts in a record store of its own and its runs since a fresh
 * start in static state, and has a second screen, a note.
 */
public class FormSample extends FakeMIDlet implements CommandListener {

static{staticInit();}
/**
 * Is reset by staticInit, so the run count returns to 1 after the class is reinitialised.
 */
static Vector runs;
static void staticInit(){
 CalraRel.classLoaded("sample.FormSample");
 runs=new Vector();
}
/**
 * Is fetched while the instance is constructed, which is the point where FakeDisplayTest holds the
 * midlet back.
 */
private FakeDisplay display=FakeDisplay.getDisplay(this);
private Form form=new Form("Form sample");
private TextBox note=new TextBox("Note","",100,TextField.ANY);
private Command exitCommand=new Command("Exit",Command.EXIT,1),
 pauseCommand=new Command("Pause",Command.SCREEN,2),
 noteCommand=new Command("Note",Command.SCREEN,3),
 backCommand=new Command("Back",Command.BACK,1);

protected void startApp(){
 // Started again after a pause, it goes on where it was.
 if(form.size()>0)return;
 runs.addElement("run");
 // The prefixed name keeps this store apart from other midlets' stores. It outlives a kill or
 // exit, so Starts keeps growing.
 try{RecordStore store=RecordStore.openRecordStore(CalraRel.getPrefixedString("starts",getClass().getName()),true);
  // Adds one 1-byte record per fresh start, so the record count is the number of starts: the
  // second start shows "Starts: 2\nRuns: 1".
  store.addRecord(new byte[1],0,1);
  form.append("Starts: "+store.getNumRecords()+"\nRuns: "+runs.size());
  store.closeRecordStore();
 }catch(Exception e){form.append(e.toString());}
 form.addCommand(exitCommand);
 form.addCommand(pauseCommand);
 form.addCommand(noteCommand);
 note.addCommand(backCommand);
 display.setCommandListener(form,this);
 display.setCommandListener(note,this);
 display.setCurrent(form);
}
protected void pauseApp(){}
protected void destroyApp(boolean unconditional){}
public void commandAction(Command c,Displayable d){
 if(c==exitCommand)notifyDestroyed();
 else if(c==pauseCommand)notifyPaused();
 else display.setCurrent(c==noteCommand?(Displayable)note:form);
}
}
