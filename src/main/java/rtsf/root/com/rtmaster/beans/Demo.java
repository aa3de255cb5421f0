/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package rtsf.root.com.rtmaster.beans;

public class Demo  {

}
