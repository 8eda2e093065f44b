/*
 * Gives bundled midlets the MIDlet life-cycle calls without being real MIDlets. The launcher must
 * call setMidlet before the midlet can call notifyDestroyed or notifyPaused, since both report to
 * that stored CalraRel.
 */
package calrarel;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The base class of a bundled midlet. CalraRel creates it, drives its life cycle and hears from it
 * when it ends or pauses itself.
 */
public abstract class FakeMIDlet {

private CalraRel calraRel;

public void setMidlet(CalraRel calraRel){
 this.calraRel=calraRel;
}
protected abstract void startApp() throws MIDletStateChangeException;
protected abstract void pauseApp();
protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;
public final void notifyDestroyed(){
 calraRel.midletDestroyed(this);
}
public final void notifyPaused(){
 calraRel.midletPaused(this);
}
}
