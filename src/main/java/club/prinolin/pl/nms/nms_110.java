/*
 * Empty VerNMS implementation; it adds nothing to the interface.
 */
package club.prinolin.pl.nms;

public class nms_110 implements VerNMS {

}
