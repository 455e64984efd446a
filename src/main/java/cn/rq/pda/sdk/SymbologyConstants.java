/*
 * Holds the prefix and suffixes that Symbology wraps around each command stem, producing keys such
 * as sym_code128_enable or sym_qr_max.
 */
package cn.rq.pda.sdk;

final class SymbologyConstants {

    final static String CMD_PREFIX = "sym_";
    final static String CMD_SYMBOLOGY_ENABLE = "_enable";
    final static String CMD_SYMBOLOGY_CHECK_ENABLE = "_check_enable";
    final static String CMD_SYMBOLOGY_CHECK_TRANSMIT_ENABLE = "_check_transmit_enable";
    final static String CMD_SYMBOLOGY_MAX_LENGTH = "_max";
    final static String CMD_SYMBOLOGY_MIN_LENGTH = "_min";
    final static String CMD_SYMBOLOGY_START_STOP_TRANSMIT_ENABLE = "_start_stop_transmit_enable";
}
