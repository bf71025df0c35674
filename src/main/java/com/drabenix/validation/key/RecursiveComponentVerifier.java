/*
 * Variant of the component verifier whose key() and verify() also take an int level alongside the
 * field, value and key group.
 */
package com.drabenix.validation.key;

import com.drabenix.error.ValidationException;
import com.drabenix.validation.KeyGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.xml.types.TypedValue;

public interface RecursiveComponentVerifier extends ComponentVerifier {
    void key(ValidationContext context, int level, int field, TypedValue value) throws ValidationException;
    void verify(ValidationContext context, int level, KeyGroup keyGroup) throws ValidationException;
}
