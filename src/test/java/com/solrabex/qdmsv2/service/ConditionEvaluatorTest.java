/*
 * ConditionEvaluator.evaluate is checked one operator at a time. evaluate builds one field A
 * holding the first value and a condition that compares [A] with the second value; the result is
 * the condition's warning message "hit" when the comparison holds and "" when it does not. check
 * then runs operators 1 to n against the expected result for each.
 */
package com.solrabex.qdmsv2.service;

import static org.junit.Assert.assertEquals;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Condition;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions that show, hide or require form fields: every comparison, per value type.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionEvaluatorTest {

    private static String evaluate(int valueType, String first, int operator, String second) {
        List<Field> fields = new ArrayList<>();
        Field field = new Field();
        field.control.id = "A";
        field.control.value = first;
        fields.add(field);
        Condition condition = new Condition();
        // The bracketed id refers to field A, while the second value is given literally.
        condition.firstControlId = "[A]";
        condition.secondControlId = second;
        condition.valueType = valueType;
        condition.conditionType = operator;
        condition.warningMessage = "hit";
        return ConditionEvaluator.getInstance(RuntimeEnvironment.getApplication()).evaluate(fields, condition);
    }

    private static void check(int valueType, String first, String second, String... expectedPerOperator) {
        // Operator k is checked against entry k-1; for example, check(1, "10", "9", ...) expects
        // Equals to give "" and NotEqual to give "hit".
        for (int operator = 1; operator <= expectedPerOperator.length; operator++) {
            assertEquals("type " + valueType + " operator " + operator, expectedPerOperator[operator - 1],
                    evaluate(valueType, first, operator, second));
        }
    }

    @Test
    public void numbersCompareByValue() {
        // Equals, NotEqual, BiggerThan, BiggerThanOrEqual, LessThan, LessThanOrEqual
        check(1, "10", "9", "", "hit", "hit", "hit", "", "");
        check(1, "7", "7", "hit", "", "", "hit", "", "hit");
        // Type 2 reads a comma decimal, so "2,5" is 2.5, which is less than 10.
        check(2, "2,5", "10", "", "hit", "", "", "hit", "hit");
    }

    @Test
    public void datesCompareInTheFormTheAppWrites() {
        // Dates are dd.MM.yyyy, so 01.02.2024 comes after 31.01.2024.
        check(3, "01.02.2024", "31.01.2024", "", "hit", "hit", "hit", "", "");
        check(5, "01.02.2024 09:30", "01.02.2024 09:30", "hit", "", "", "hit", "", "hit");
        check(4, "08:00", "17:45", "", "hit", "", "", "hit", "hit");
    }

    @Test
    public void textsAndBooleansOnlyKnowTheirOwnOperators() {
        // Text takes eight operators; the eighth holds for "abc" against "abc" and the seventh for
        // an empty first value.
        check(0, "abc", "abc", "hit", "", "", "", "", "", "", "hit");
        check(0, "", "x", "", "hit", "", "", "", "", "hit", "");
        // Only the first two operators are checked for type 6.
        check(6, "true", "false", "", "hit", "", "", "", "");
    }
}
