package com.drabenix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 *  Tests the character classes the parsers rest on.
 */
public class CharacterClassesTest {

    @Test
    public void nameClassesFollowXmlAndKeepColonOutOfTheStart() {
        for (char c : "aZ_\u00C0\u4E00".toCharArray()) {
            assertTrue("start " + c, CharacterClasses.isLegalNameStart(c));
        }
        for (char c : ":-.9\u00B7\u0300".toCharArray()) {
            assertFalse("start " + c, CharacterClasses.isLegalNameStart(c));
            assertTrue("name " + c, CharacterClasses.isNameCharacter(c));
        }
        for (char c : " <>=\"'&\u00D7".toCharArray()) {
            assertFalse("name " + c, CharacterClasses.isNameCharacter(c));
        }
        assertFalse(CharacterClasses.isLetter('_'));
    }

    @Test
    public void whitespaceIsExactlyXmlS() {
        for (char c : " \t\r\n".toCharArray()) {
            assertTrue(CharacterClasses.isWhitespace(c));
        }
        for (char c : "\u00A0\u000B\u000Cx".toCharArray()) {
            assertFalse(CharacterClasses.isWhitespace(c));
        }
    }

    @Test
    public void isOfTypeMatchesAnyClassOfTheMask() {
        // 64: NCName start, 128: name character, 160: name character or whitespace
        assertTrue(CharacterClasses.isOfType('a', (short) 64));
        assertFalse(CharacterClasses.isOfType(':', (short) 64));
        assertTrue(CharacterClasses.isOfType(':', (short) 128));
        assertTrue(CharacterClasses.isOfType('\u00C0', (short) 128));
        assertFalse(CharacterClasses.isOfType(' ', (short) 128));
        assertTrue(CharacterClasses.isOfType(' ', (short) 160));
        assertFalse(CharacterClasses.isOfType('=', (short) 160));
        // 256: public-id literal stops at either quote
        assertTrue(CharacterClasses.isOfType('-', (short) 256));
        assertFalse(CharacterClasses.isOfType('\'', (short) 256));
        assertFalse(CharacterClasses.isOfType('"', (short) 256));
        // 4128: Base64 alphabet or whitespace
        assertTrue(CharacterClasses.isOfType('+', (short) 4128));
        assertTrue(CharacterClasses.isOfType('\n', (short) 4128));
        assertFalse(CharacterClasses.isOfType('-', (short) 4128));
    }

    @Test
    public void legalCharactersExcludeControlsAndNonCharacters() {
        assertTrue(CharacterClasses.isSimpleStringCharacter('\t'));
        assertTrue(CharacterClasses.isSimpleStringCharacter('\uD800'));
        assertFalse(CharacterClasses.isSimpleStringCharacter('\u0001'));
        assertFalse(CharacterClasses.isSimpleStringCharacter('\uFFFE'));
    }
}
