/*
 * Shows a "Press a key" canvas and passes the next key code, whatever it is, to the launcher's
 * setKeyCode.
 */
package m_m;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Asks for a key and hands the next key pressed to the Options form's Key field.
 */
public class KeySetter extends Canvas {

public void show(){
 CalraRel.calraRel.display.setCurrent(this);
}
protected void paint(Graphics g){
 g.setColor(0xffffff);
 g.fillRect(0,0,getWidth(),getHeight());
 g.setColor(0);
 g.drawString("Press a key",0,0,Graphics.TOP|Graphics.LEFT);
}
protected void keyPressed(int keyCode){
 CalraRel.calraRel.setKeyCode(keyCode);
}
}
