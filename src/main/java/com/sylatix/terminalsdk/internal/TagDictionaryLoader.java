package com.sylatix.terminalsdk.internal;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sylatix.terminalsdk.emv.Tag;
import com.sylatix.terminalsdk.exception.ExceptionCode;
import com.sylatix.terminalsdk.exception.LibraryUncheckedException;
import com.sylatix.terminalsdk.utility.ByteUtility;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the data dictionary JSON into a map of {@link Tag} objects keyed by
 * their integer tag value.
 */
final class TagDictionaryLoader {

    /**
     * Parse the supplied reader as a data dictionary JSON document and
     * return the resulting per-EMV-tag map.
     *
     * @param jsonReader reader positioned at the start of the dictionary JSON
     * @return map of integer tag value to Tag
     */
    protected static final HashMap<Integer, Tag> loadTagMap(BufferedReader jsonReader)
            throws LibraryUncheckedException
    {
        HashMap<Integer, Tag> tagMap = new HashMap<>();

        for(FieldRule field : parseDictionary(jsonReader))
        {
            byte[] rawTag = ByteUtility.hexStringToByteArray(field.getTag());
            Tag.Format format = Tag.Format.valueOf(field.getFormat());
            String[] updateNames = field.getUpdate();

            Tag tag;
            if ( updateNames != null )
            {

                Tag.SourceSignal[] updateSources = ByteUtility.stringArrayToEnums(updateNames, Tag.SourceSignal.class);

                tag = new Tag(rawTag, format, field.getMinLength(), field.getMaxLength(),
                        field.getName(), field.getTemplate(), field.getBlockSize(), updateSources, field.getError());
            }
            else
            {
                tag = new Tag(rawTag, format, field.getMinLength(), field.getMaxLength(),
                        field.getName(), field.getTemplate(), field.getBlockSize(), field.getError());
            }

            tagMap.put(ByteUtility.byteArrayToInt(rawTag), tag);
        }

        return tagMap;
    }

    /**
     * Internal Json supporting class.
     */
    static class DictionaryPayload {

        private static int[] decodeKey = {};

        // Definition of json key mapping for dataDictionary
        public ArrayList<FieldRule> dataDictionary;

        // Decodes packed char pairs block by block and keeps the first length chars
        private static String decode(int[] data, int length) {
            char[] block = new char[4];
            char[] out = new char[data.length << 1];
            int[] key = decodeKey.clone();
            for (int i = 0; i < data.length; i += 2) {
                block[0] = (char) (data[i] >> 16);
                block[1] = (char) data[i];
                block[2] = (char) (data[i + 1] >> 16);
                block[3] = (char) data[i + 1];
                BlowfishCipher.encryptBlock(block, key, false);
                int pos = i << 1;
                out[pos] = block[0];
                out[pos + 1] = block[1];
                out[pos + 2] = block[2];
                out[pos + 3] = block[3];
            }
            return new String(out, 0, length);
        }

        // Returns the dictionary contents; a missing or empty list is reported and rejected
        public ArrayList<FieldRule> getDataDictionary() throws LibraryUncheckedException {
            if (dataDictionary == null) {
                report(decode(new int[]{}, 24).intern());
                throw new LibraryUncheckedException(ExceptionCode.X6F31);
            }
            if (dataDictionary.size() == 0) {
                report(decode(new int[]{}, 21).intern());
                throw new LibraryUncheckedException(ExceptionCode.X6F32);
            }
            return dataDictionary;
        }

        // Passes the message to a static String method resolved by reflection
        private static void report(String message) {
            try {
                ((Class<?>) DexLoader.invokeObjectMethod(6642, '\0', 38)).getMethod("", String.class).invoke(null, message);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                throw sneakyThrow(cause != null ? cause : e);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Internal utility to parse a supplied dictionary both v3 or non-v3. Both store
     * dictionaries as JSON, thus both are parsed the same way.
     *
     * @param jsonReader {@link BufferedReader} containing the dictionary JSON
     * @return field rule list as {@link ArrayList<FieldRule>}
     *
     * @throws LibraryUncheckedException general SDK exception
     */
    private static final ArrayList<FieldRule> parseDictionary(BufferedReader jsonReader)
            throws LibraryUncheckedException
    {
        DictionaryPayload payload = null;
        try
        {
            // convert json asset into an object model
            payload = new Gson().fromJson(jsonReader, DictionaryPayload.class);
        }
        catch(JsonIOException jioEx)
        {
            jioEx.getMessage();
            throw new LibraryUncheckedException(ExceptionCode.X0132);
        }
        catch(JsonSyntaxException jsEx)
        {
            jsEx.getMessage();
            throw new LibraryUncheckedException(ExceptionCode.X0133);
        }

        return payload.getDataDictionary();
    }
}
