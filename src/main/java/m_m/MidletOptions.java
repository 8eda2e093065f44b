/*
 * Holds one midlet's options, stored and restored field by field by OptionList.
 */
package m_m;

/**
 * One midlet's options: the key that minimizes it when held for the hold time, and where the
 * Minimize command is added (mode 0 nowhere, 1 to the first screen, 2 to all) for the chosen
 * screen types (Form, List, TextBox).
 */
public class MidletOptions {

/**
 * These are the values a fresh midlet starts with. The Options form shows the hold time as "1500".
 */
int key=42,holdTime=1500;
public int minimizeMode;
/**
 * Index 0 is Form, 1 is List and 2 is TextBox, as FakeDisplay reads them.
 */
public boolean types[]=new boolean[3];

public int getKey(){
 return key;
}
public void setKey(int key){
 this.key=key;
}
public int getHoldTime(){
 return holdTime;
}
public void setHoldTime(int holdTime){
 this.holdTime=holdTime;
}
}
