/*
 * Serves as the launcher's info screen and its starting screen, both under the title "CalraRel".
 * Its content is rebuilt from the stored text and image whenever the image or the mode changes.
 */
package m_m;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Mode 0 tells about the launcher and has Back to the list; mode 1 shows the midlet that is
 * starting, with no commands.
 */
public class InfoForm extends Form implements CommandListener {

private Command backCommand=new Command("Back",Command.BACK,1);
private String text;
private Image image;

public InfoForm(){
 super("CalraRel");
 setCommandListener(this);
}
public void setText(String text){
 this.text=text;
}
public void setImage(Image image){
 this.image=image;
 // setText does not rebuild the form, so the text must be set before setImage or setMode if it is
 // to show.
 build();
}
public void setMode(int mode){
 if(mode==0){
  // Mode 0 overwrites any text set earlier.
  text="CalraRel\nCarries several midlets in one suite: lists them, runs, switches, minimizes and kills them.";
  addCommand(backCommand);
 }else removeCommand(backCommand);
 build();
}
private void build(){
 // Clears every item first, so the image always comes before the text and nothing piles up across
 // rebuilds.
 deleteAll();
 if(image!=null)append(image);
 append(text);
}
/**
 * Back is the only command this form ever gets, so any command returns to the list.
 */
public void commandAction(Command c,Displayable d){
 CalraRel.calraRel.showList();
}
}
