/*
 * Checks that cleaning and reinitialising restore static state, both through a full run of the
 * launcher and on a plain class.
 */
package calrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ClassManagerTest {

/**
 * Has one static field of each kind that cleanClass handles, plus a final one, and no staticInit.
 */
static class Plain {
 static int count=5;
 static char letter='a';
 static boolean on=true;
 static Object held=new Object();
 /**
  * new String makes this a real field read, not an inlined constant, so the test shows that the
  * final field was left alone.
  */
 static final String name=new String("kept");
}

@Test
public void aKilledOrEndedMidletRunsAgainAsAtItsFirstRun()throws Exception{
 Host.start();
 // Mixes Kill and Exit, so both ways of ending are followed by a clean run.
 String ends[]={"Kill","Exit","Kill"};
 for(int i=0;i<ends.length;i++){
  Host.command(0,"Run");
  Form form=(Form)Host.shown("Form sample");
  // Starts counts the records in the midlet's store, which survive, so they go 1, 2, 3. Runs stays
  // 1 because staticInit makes a new runs vector each time.
  assertEquals("Starts: "+(i+1)+"\nRuns: 1",((StringItem)form.get(0)).getText());
  if(ends[i].equals("Kill")){
   // Pause returns to the list, where Kill is offered for the entry.
   Host.command("Pause");
   Host.command(0,"Kill");
  }else Host.command("Exit");
  // State 0 is stopped.
  Host.state(0,0);
 }
}

@Test
public void aClassWithoutStaticInitIsOnlyCleaned(){
 ClassManager.cleanClass(Plain.class.getName());
 ClassManager.reinitClass(Plain.class.getName());
 assertEquals(0,Plain.count);
 assertEquals(0,Plain.letter);
 assertFalse(Plain.on);
 assertNull(Plain.held);
 assertEquals("kept",Plain.name);
}
}
