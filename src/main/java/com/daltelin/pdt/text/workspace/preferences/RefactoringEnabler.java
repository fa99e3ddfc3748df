/*
 * Property tester that ignores its receiver, property and arguments and returns the boolean
 * preference enable.refactoring.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.core.expressions.PropertyTester;

public class RefactoringEnabler extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        return OEPreferences.getBoolean("enable.refactoring");
    }
}
