package com.drabenix.util;

/**
 *  Static helpers on character sequences: comparing a part of a sequence, searching for a
 *  character, and XML whitespace trimming and collapsing.
 */
public final class Strings {

    private Strings() {}

    /**
     *  @param source  sequence to look into
     *  @param start  first index in source, inclusive
     *  @param end  last index in source, exclusive
     *  @param target  expected characters
     *  @return  true if source[start, end) equals target exactly
     */
    public static boolean equalsSubsequence(CharArrayReference source, int start, int end, String target) {
        if (start < 0 || end > source.length() || end - start != target.length()) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (source.charAt(i) != target.charAt(i - start)) {
                return false;
            }
        }
        return true;
    }

    /**
     *  @param source  sequence to look into
     *  @param start  first index in source, inclusive
     *  @param end  last index in source, exclusive
     *  @param target  expected characters
     *  @return  true if source[start, end) equals target exactly
     */
    public static boolean equalsSubsequence(CharArrayReference source, int start, int end, CharArrayReference target) {
        if (start < 0 || end > source.length() || end - start != target.length()) {
            return false;
        }
        return equalsSubsequence(source.getArray(), source.getOffset() + start, source.getOffset() + end,
                                 target.getArray(), target.getOffset());
    }

    /**
     *  @param source  array to look into
     *  @param start  first index in source, inclusive
     *  @param end  last index in source, exclusive
     *  @param target  expected characters (the whole array)
     *  @return  true if source[start, end) equals target exactly
     */
    public static boolean equalsSubsequence(char[] source, int start, int end, char[] target) {
        if (start < 0 || end > source.length || end - start != target.length) {
            return false;
        }
        return equalsSubsequence(source, start, end, target, 0);
    }

    /**
     *  @return  true if source[start, end) equals the same number of characters of target from
     *      targetOffset (bounds already checked)
     */
    private static boolean equalsSubsequence(char[] source, int start, int end, char[] target, int targetOffset) {
        for (int i = start, j = targetOffset; i < end; i++, j++) {
            if (source[i] != target[j]) {
                return false;
            }
        }
        return true;
    }

    /**
     *  @return  the index of the first c in sequence, or -1
     */
    public static int indexOf(CharSequence sequence, char c) {
        return indexOf(sequence, c, 0);
    }

    /**
     *  @return  the index of the first c in sequence at or after fromIndex, or -1
     */
    public static int indexOf(CharSequence sequence, char c, int fromIndex) {
        for (int i = Math.max(fromIndex, 0), length = sequence.length(); i < length; i++) {
            if (sequence.charAt(i) == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     *  Collapses XML whitespace: leading and trailing whitespace is dropped and every inner run
     *  of whitespace becomes a single space.
     *
     *  @param reference  characters to collapse
     *  @return  a new reference holding the result, which the caller may release
     */
    public static CharArrayReference normalize(CharArrayReference reference) {
        int length = reference.length();
        char[] result = new char[length];
        int count = 0;
        boolean pendingSpace = false;
        for (int i = 0; i < length; i++) {
            char c = reference.charAt(i);
            if (CharacterClasses.isWhitespace(c)) {
                pendingSpace = count > 0;
            }
            else {
                if (pendingSpace) {
                    result[count++] = ' ';
                    pendingSpace = false;
                }
                result[count++] = c;
            }
        }
        return new CharString(result, 0, count);
    }

    /**
     *  Strips leading and trailing XML whitespace.
     *
     *  @param reference  characters to trim
     *  @return  a view of the trimmed part of reference, which the caller may release
     */
    public static CharArrayReference trim(CharArrayReference reference) {
        int start = 0;
        int end = reference.length();
        while (start < end && CharacterClasses.isWhitespace(reference.charAt(start))) {
            start++;
        }
        while (end > start && CharacterClasses.isWhitespace(reference.charAt(end - 1))) {
            end--;
        }
        return reference.getSubSequence(start, end);
    }
}
