package club.prinolin.pl.nms;

/**
 * Version-specific server code; Staff.loadNMS picks the implementation for the running server.
 */
public interface VerNMS {

}
