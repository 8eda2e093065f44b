/*
 * Resets a bundled midlet's classes so that a later run starts from fresh static state. cleanClass
 * zeroes or nulls every non-final static field, and reinitClass then reruns the class's staticInit
 * method when the class has one. The launcher is expected to call them in that order for each
 * class.
 */
package calrarel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Resets the static state of a bundled midlet's classes. A class keeps its static initialisation
 * in a method "static void staticInit()" that its static initialiser calls, so it can be run again.
 */
public class ClassManager {

/**
 * Final fields are skipped, so constants keep their values, as Plain.name does in the test. Any
 * failure is rethrown as a RuntimeException that carries only the original's text.
 */
public static void cleanClass(String name){
 try{Field fields[]=Class.forName(name).getDeclaredFields();
  for(int i=0;i<fields.length;i++){Field f=fields[i];int m=f.getModifiers();
   if(!Modifier.isStatic(m)||Modifier.isFinal(m))continue;
   f.setAccessible(true);
   Class t=f.getType();
   Object zero=null;
   if(t==boolean.class)zero=Boolean.FALSE;
   else if(t==char.class)zero=new Character('\0');
   else if(t.isPrimitive())zero=new Byte((byte)0);
   f.set(null,zero);
  }
 }catch(Exception e){throw new RuntimeException(e.toString());}
}
/**
 * If Class.forName finds the class not yet initialised, it initialises it first, and that runs the
 * static initialiser.
 */
public static void reinitClass(String name){
 try{Method init=Class.forName(name).getDeclaredMethod("staticInit",new Class[0]);
  init.setAccessible(true);
  init.invoke(null,new Object[0]);
 }catch(NoSuchMethodException e){
  // A class without staticInit is only cleaned.
 }catch(Exception e){throw new RuntimeException(e.toString());}
}
}
