/*
 * Enumerates barcode symbologies, each with a display name and a command stem. obtain turns a name
 * received from a scan broadcast into a constant, accepting either a constant name or a display
 * name and falling back to UNKNOWN. The package-private getters build setting keys by wrapping the
 * stem in SymbologyConstants fragments. Several constants share a stem, so, for example, CODE128
 * and CM60_CODE128 produce identical keys, as do INTERLEAVED, INT25 and CM60_INT25.
 */
package cn.rq.pda.sdk;

public enum Symbology {

    //-------------------supportsymbol
    ANKERPLEASSEY("ANKERPLEASSEY", "ankerpleassey"),
    AZTEC("AZTEC", "aztec"),
    BC412("BC412", "bc412"),
    CODE11("CODE11", "code11"),
    HANXIN("HANXIN", "hanxin"),
    INDUSTRIAL("Industrial", "industrial"),
    INTERLEAVED("Interleaved", "int25"),
    MATRIX25("Matrix25", "matrix25"),
    ISBT128("ISBT128", "isbt"),
    GS1128("UCCEAN128", "gs1_128"),
    MSIPLESSEY("MSI Plessey", "msi"),
    UKPLESSEY("UK Plessey", "uk"),
    GS1LIMI("GS1LIMI", "gs1limi"),
    MICROQR("Micro QR", "micro_qr"),
    CODE128("CODE128", "code128"),
    CODABAR("CODABAR", "codabar"),
    CODE39("CODE39", "code39"),
    CODE93("CODE93", "code93"),
    DATAMATRIX("DATAMATRIX", "datamatrix"),
    EAN13("EAN13", "ean13"),
    EAN8("EAN8", "ean8"),
    INT25("INT25", "int25"),
    MICROPDF417("Micro PDF417", "micropdf"),
    PDF417("PDF417", "pdf417"),
    QR("QRCODE", "qr"),
    UPCA("UPCA", "upca"),
    UPCE("UPCE", "upce"),
    UPCE1("UPCE1", "upce1_upce1"),
    CHINAPOST("China Post", "chinapost"),
    //-------------------GS1
    GS1DB("GS1DB", "gs1db"),
    GS1EXPA("GS1EXPA", "gs1expa"),
    //-------------------CM60
    CM60_CODABAR("Codabar", "codabar"),
    CM60_CODE128("Code 128", "code128"),
    CM60_CODE39("Code 39", "code39"),
    CM60_EAN13("EAN-13", "ean13"),
    CM60_EAN8("EAN-8", "ean8"),
    CM60_DATAMATRIX("Data Matrix", "datamatrix"),
    CM60_UPCA("UPC-A", "upca"),
    CM60_PDF417("PDF417", "pdf417"),
    CM60_QR("QR Code", "qr"),
    CM60_GS1DB("GS1 Databar", "gs1db"),
    CM60_AZTEC("Aztec", "aztec"),
    CM60_CODE11("Code 11", "code11"),
    CM60_CODE93("Code 93", "code93"),
    CM60_GS1128("UCC/EAN-128", "gs1_128"),
    CM60_HANXIN("Matrix 2 of 5", "hanxin"),
    CM60_MAXICODE("Maxicode", "maxicode"),
    CM60_INT25("UPC-A with Addon", "int25"),
    //----------------DEFAULT-
    UNKNOWN("UNKNOWN", "");

    /**
     * typeName is what obtain matches against; command is the stem placed inside every generated
     * key.
     */
    final String typeName;
    final String command;

    Symbology(String typeName, String command) {
        this.typeName = typeName;
        this.command = command;
    }

    /**
     * valueOf is tried first, so a constant name wins: "PDF417" gives PDF417 even though
     * CM60_PDF417 has the same display name. On failure, including a null name, which makes
     * valueOf throw, the loop compares display names exactly and case-sensitively, and since it
     * never breaks the last match is kept; "Code 128" gives CM60_CODE128, while "code 128" gives
     * UNKNOWN.
     */
    public static Symbology obtain(String name) {
        Symbology symbology = null;
        try {
            symbology = Symbology.valueOf(name);
        } catch (Exception e) {
            e.printStackTrace();
            for (Symbology value : Symbology.values()) {
                if (value.typeName.equals(name)) {
                    symbology = value;
                }
            }
        }
        return symbology == null ? UNKNOWN : symbology;
    }

    /**
     * Three CM60 constants report a name other than their stored typeName, for example CM60_HANXIN
     * returns Hanxin; obtain matches the stored field, not this result.
     */
    public String getTypeName() {
        if (this == CM60_GS1128) {
            return "GS1 128";
        } else if (this == CM60_HANXIN) {
            return "Hanxin";
        } else if (this == CM60_INT25) {
            return "INT25";
        }
        return typeName;
    }

    /**
     * For CODE128 this builds sym_code128_enable; the other builders below differ only in the
     * suffix they append.
     */
    String getEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_ENABLE;
    }

    String getCheckEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_CHECK_ENABLE;
    }

    String getCheckTransmitEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_CHECK_TRANSMIT_ENABLE;
    }

    String getMaxLengthCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_MAX_LENGTH;
    }

    String getMinLengthCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_MIN_LENGTH;
    }

    String getStartStopTransmitEnableCommand() {
        return SymbologyConstants.CMD_PREFIX + command +
                SymbologyConstants.CMD_SYMBOLOGY_START_STOP_TRANSMIT_ENABLE;
    }
}
