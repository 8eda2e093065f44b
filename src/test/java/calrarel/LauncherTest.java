/*
 * Checks the launcher's list, its info screen, the Set key flow, the hold-to-minimize key and the
 * store-name prefixes, on one launcher started once.
 */
package calrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import sample.CanvasSample;

public class LauncherTest {

@BeforeClass
public static void start()throws Exception{
 Host.start();
}

@Test
public void listsTheBundleWithItsCommandsAndPrefixes()throws Exception{
 List list=(List)Host.shown("Midlets");
 // The bundle lists three entries, including one whose line holds no commas.
 assertEquals(3,list.size());
 assertEquals("Form sample",list.getString(0));
 assertEquals("Canvas sample",list.getString(1));
 assertEquals("Line without commas",list.getString(2));
 String labels[]={"Run","Kill","Info","Options","Minimize","Exit"};
 for(int i=0;i<labels.length;i++)assertNotNull(labels[i],Host.find(labels[i]));
 // A leading slash is kept and the prefix goes after it: "/res.png" for sample.FormSample gives
 // "/__sample_form/res.png".
 assertEquals("/__sample_form/res.png",CalraRel.getPrefixedString("/res.png","sample.FormSample"));
 assertEquals("__sample_canvas_store",CalraRel.getPrefixedString("store","sample.CanvasSample"));
}

@Test
public void infoShowsTheLauncherAndBackReturnsToTheList()throws Exception{
 Host.command(0,"Info");
 Form info=(Form)Host.shown("CalraRel");
 assertTrue(((StringItem)info.get(0)).getText().startsWith("CalraRel\n"));
 Host.command("Back");
 Host.shown("Midlets");
}

@Test
public void setKeyFillsTheKeyFieldWithTheKeyPressed()throws Exception{
 Form options=Host.options(0);
 // Both a positive and a negative key code should reach the field as plain text.
 int keys[]={35,-5};
 for(int i=0;i<keys.length;i++){
  Host.command("Set key");
  // KeySetter is a Canvas, so it has no title.
  Host.shown(null);
  Host.device().keyPressed(keys[i]);
  Host.shown("Options");
  // Item 2 of the Options form is the Key field.
  assertEquals(""+keys[i],((TextField)options.get(2)).getString());
 }
 Host.command("Cancel");
 Host.shown("Midlets");
}

@Test
public void holdingTheKeyMinimizesAndAShortPressReachesTheMidlet()throws Exception{
 ((TextField)Host.options(1).get(3)).setString("300");
 Host.command("OK");
 Host.command(1,"Run");
 Host.shown(null);
 // A quick tap: the release may come before the press waits for it.
 Host.device().keyPressed(42);
 Host.device().keyReleased(42);
 Thread.sleep(500);
 Host.device().keyPressed(49);
 Host.device().keyReleased(49);
 Thread.sleep(100);
 // Both short presses reach the midlet, each written as the code followed by a space.
 assertEquals("42 49 ",CanvasSample.keys);
 // This press is never released, so holding it past the hold time minimizes the midlet. The
 // launcher shows the list while the entry stays running.
 Host.device().keyPressed(42);
 Host.shown("Midlets");
 Host.state(1,2);
 Host.command(1,"Kill");
}
}
