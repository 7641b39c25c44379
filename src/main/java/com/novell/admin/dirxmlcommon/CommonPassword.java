package com.novell.admin.dirxmlcommon;

/**
 * This class contains methods for encoding and decoding passwords.
 */
public class CommonPassword
{
    /**
     * The string used to mark encoded passwords.  Note its length, which is
     * used for stripping the marker off a password.
     *
     * @is.field name="PWD_ENCODE_MARKER"
     *               description="The marker prepended to encoded passwords,
     *               which tells them apart from never encoded ones."
     */
    public static final String PWD_ENCODE_MARKER = "^[]";


    /**
     * Decodes a password.  The encoding is reversible; it is not a one-way
     * hash.
     *
     * @is.method description="Decodes a password."
     * @is.arg name="in" description="The password to be decoded"
     * @is.ret description="The decoded password"
     */
    public static String decode(final String in)
    {
        CommonUtil.debugPrint("decode in");

        final int len = (null == in) ? 0 : in.length();
        int i;

        final int markerLen = PWD_ENCODE_MARKER.length();

        // Empty passwords won't be encoded, thus leaving them unchanged.
        // An encoded password must start with the marker and be longer
        // than it.
        if (markerLen >= len || 0 != in.indexOf(PWD_ENCODE_MARKER))
        {
            CommonUtil.debugPrint("decode out:  same as in");
            return in;
        }

        // Carve off the marker.
        final byte[] inArr = in.substring(markerLen).getBytes();
        final int arrLen = inArr.length;

        // Juggle the byte triplets.
        for (i = 2; i < arrLen; i += 3)
        {
            final byte tmp = inArr[i];
            inArr[i] = inArr[i - 1];
            inArr[i - 1] = inArr[i - 2];
            inArr[i - 2] = tmp;
        }

        // Get out the original bytes.
        byte[] outArr = CommonXMLUtil.base64Decode(new String(inArr));

        // Return the original password.
        String out = new String(outArr);
        CommonUtil.debugPrint("decode out");
        return out;
    }


    /**
     * Encodes a password.  The encoding is reversible.
     *
     * @is.method description="Encodes a password."
     * @is.arg name="in" description="The password to be encoded."
     * @is.ret description="The encoded password."
     */
    public static String encode(final String in)
    {
        CommonUtil.debugPrint("encode in");

        // Empty passwords aren't worth encoding.
        if (! CommonUtil.hasString(in))
        {
            CommonUtil.debugPrint("encode out:  same as in");
            return in;
        }

        // Turn the original password into a byte array.
        final byte[] inArr = (CommonXMLUtil.base64Encode(in.getBytes())).getBytes();

        // Juggle the bytes around each triplet.
        final int arrLen = inArr.length;
        for (int i = 2; i < arrLen; i += 3)
        {
            final byte tmp = inArr[i - 2];
            inArr[i - 2] = inArr[i - 1];
            inArr[i - 1] = inArr[i];
            inArr[i] = tmp;
        }
        final String out = PWD_ENCODE_MARKER + (new String(inArr));
        CommonUtil.debugPrint("encode out");
        return out;
    }
}
