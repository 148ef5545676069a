/*
 * Checks a Condition against the current form fields and returns its warning text when the
 * condition holds, or an empty string when it does not. evaluate resolves each side to a string
 * through resolveValue, which looks fields up by control id. It then converts both strings with
 * ProgressHelper.convertValue into the type named by valueType and runs the compare method for the
 * operator in conditionType. A nested condition is checked only after its parent matched, so the
 * warning comes from the innermost link of a fully matching chain.
 */
package com.solrabex.qdmsv2.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.common.ComparisonOperator;
import com.solrabex.qdmsv2.common.DataType;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Condition;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import java.util.Date;
import java.util.List;

public class ConditionEvaluator extends ServiceBase {

    @SuppressLint("StaticFieldLeak")
    private static final ConditionEvaluator instance = new ConditionEvaluator();

    /**
     * Set by getInstance and used only to reach ProgressHelper for value conversion, so
     * getInstance must run before evaluate.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private ConditionEvaluator() {
    }

    /**
     * Only Equals and NotEqual apply to booleans; every other operator yields false rather than an
     * error.
     */
    private boolean compareBooleans(Boolean firstValue, Boolean secondValue, Condition condition) {
        switch (ComparisonOperator.fromValue(condition.conditionType)) {
            case Equals:
                return firstValue.equals(secondValue);
            case NotEqual:
                return !firstValue.equals(secondValue);
            default:
                return false;
        }
    }

    /**
     * Equals uses Double.equals, not ==, so 0.0 and -0.0 differ while two NaN values count as
     * equal.
     */
    private boolean compareDoubles(Double firstValue, Double secondValue, Condition condition) {
        switch (ComparisonOperator.fromValue(condition.conditionType)) {
            case BiggerThan:
                return firstValue > secondValue;
            case BiggerThanOrEqual:
                return firstValue >= secondValue;
            case LessThan:
                return firstValue < secondValue;
            case LessThanOrEqual:
                return firstValue <= secondValue;
            case Equals:
                return firstValue.equals(secondValue);
            case NotEqual:
                return !firstValue.equals(secondValue);
            default:
                return false;
        }
    }

    /**
     * Integer.equals compares the values, which == on two boxed Integers does not reliably do
     * outside the cached range.
     */
    private boolean compareIntegers(Integer firstValue, Integer secondValue, Condition condition) {
        switch (ComparisonOperator.fromValue(condition.conditionType)) {
            case BiggerThan:
                return firstValue > secondValue;
            case BiggerThanOrEqual:
                return firstValue >= secondValue;
            case LessThan:
                return firstValue < secondValue;
            case LessThanOrEqual:
                return firstValue <= secondValue;
            case Equals:
                return firstValue.equals(secondValue);
            case NotEqual:
                return !firstValue.equals(secondValue);
            default:
                return false;
        }
    }

    /**
     * IsNullOrEmpty and IsNullOrEmptyNot look only at the first value and ignore secondValue. For
     * example, IsNullOrEmpty on "[name]" holds when that field's value is null or "".
     */
    private boolean compareStrings(String firstValue, String secondValue, Condition condition) {

        switch (ComparisonOperator.fromValue(condition.conditionType)) {
            case Equals:
                return firstValue.equals(secondValue);
            case NotEqual:
                return !firstValue.equals(secondValue);
            case IsNullOrEmpty:
                return TextUtils.isEmpty(firstValue);
            case IsNullOrEmptyNot:
                return !TextUtils.isEmpty(firstValue);
            default:
                return false;
        }
    }

    /**
     * Ordering uses Date.after and before, so BiggerThan means later; the OrEqual cases add an
     * exact millisecond match.
     */
    private boolean compareDates(Date firstValue, Date secondValue, Condition condition) {
        switch (ComparisonOperator.fromValue(condition.conditionType)) {
            case BiggerThan:
                return firstValue.after(secondValue);
            case BiggerThanOrEqual:
                return firstValue.after(secondValue) || firstValue.equals(secondValue);
            case LessThan:
                return firstValue.before(secondValue);
            case LessThanOrEqual:
                return firstValue.before(secondValue) || firstValue.equals(secondValue);
            case Equals:
                return firstValue.equals(secondValue);
            case NotEqual:
                return !firstValue.equals(secondValue);
            default:
                return false;
        }
    }

    // A value in brackets names one field, or several joined with "+"; anything else is a constant.
    private String resolveValue(List<Field> fields, String controlValueConstant) {
        // Bracketed input loses its first and last characters, so "[a + b]" becomes "a + b" before
        // lookup.
        StringBuilder retval = new StringBuilder();
        if ((controlValueConstant.startsWith("["))) {

            String s = controlValueConstant.substring(1, controlValueConstant.length() - 1);

            // Spaces are stripped and the text is split on "+". Each found field's value is joined
            // with a single space, not added: a = "1" and b = "2" give "1 2".
            if (s.contains("+")) {
                String[] sumParts = s.replace(" ", "").split("\\+");
                Field field;

                for (int i = 0; i < sumParts.length; i++) {
                    field = findField(fields, sumParts[i]);

                    // A missing field appends its name and the fixed notice text with no space
                    // before it, then the loop moves on. So "[a+y]" with y missing gives a's value
                    // directly followed by "y" and the notice.
                    if (field == null) {
                        retval.append(sumParts[i]);
                        retval.append(" alan yok. Servis yöneticinize danışın.");
                        continue;
                    }

                    // For the first part the builder is still empty, so replacing it has the same
                    // effect as appending; a null or empty value becomes "".
                    if (i == 0) {
                        retval = new StringBuilder(!TextUtils.isEmpty(field.control.value) ? field.control.value : "");
                    } else {
                        retval.append(" ").append(!TextUtils.isEmpty(field.control.value) ? field.control.value : "");
                    }
                }
            } else {

                // A single name resolves to that field's value, or to "" when the value is null or
                // empty.
                Field f = findField(fields, s);
                if (f == null) {
                    retval.append(s + " alan yok. Servis yöneticinize danışın.");
                } else {
                    retval = new StringBuilder(!TextUtils.isEmpty(f.control.value) ? f.control.value : "");
                }
            }
        } else {
            retval = new StringBuilder(controlValueConstant);
        }
        return retval.toString();
    }

    /**
     * Returns the first field whose control id equals name exactly, so with duplicate ids the
     * earlier field wins; returns null when none matches.
     */
    private Field findField(List<Field> fields, String name) {
        return Linq.stream(fields).where(x -> x.control.id.equals(name)).select(x -> x).firstOrNull();
    }

    /**
     * Overwrites the shared context on every call and returns the single eager instance.
     */
    public static ConditionEvaluator getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * firstControlId must be non-null, since resolveValue calls startsWith on it; a null
     * secondControlId resolves to "".
     */
    public String evaluate(List<Field> fields, Condition condition) {

        String firstValue = resolveValue(fields, condition.firstControlId);
        String secondValue = condition.secondControlId != null ? resolveValue(fields, condition.secondControlId) : "";

        // A DataType with no case here skips the switch and gets the empty result.
        switch (DataType.fromValue(condition.valueType)) {
            case String:
                // On a match, a nested condition is evaluated against the same fields and its
                // result returned as it is. A chain therefore acts as an AND: an empty string from
                // any link means no warning.
                if (compareStrings(firstValue, secondValue, condition))
                    return condition.condition != null ? evaluate(fields, condition.condition) : condition.warningMessage;
                break;
            case Integer:
                if (compareIntegers(ProgressHelper.getInstance(appContext).convertValue(condition.valueType, firstValue, Integer.class), ProgressHelper.getInstance(appContext).convertValue(condition.valueType, secondValue, Integer.class), condition))
                    return condition.condition != null ? evaluate(fields, condition.condition) : condition.warningMessage;
                break;
            case Double:
                if (compareDoubles(ProgressHelper.getInstance(appContext).convertValue(condition.valueType, firstValue, Double.class), ProgressHelper.getInstance(appContext).convertValue(condition.valueType, secondValue, Double.class), condition))
                    return condition.condition != null ? evaluate(fields, condition.condition) : condition.warningMessage;
                break;
            case Date:
            // Date, DateTime and Time share one branch and are all compared as java.util.Date
            // values.
            case DateTime:
            case Time:
                if (compareDates(ProgressHelper.getInstance(appContext).convertValue(condition.valueType, firstValue, Date.class), ProgressHelper.getInstance(appContext).convertValue(condition.valueType, secondValue, Date.class), condition))
                    return condition.condition != null ? evaluate(fields, condition.condition) : condition.warningMessage;
                break;
            case Bool:
                if (compareBooleans(ProgressHelper.getInstance(appContext).convertValue(condition.valueType, firstValue, Boolean.class), ProgressHelper.getInstance(appContext).convertValue(condition.valueType, secondValue, Boolean.class), condition))
                    return condition.condition != null ? evaluate(fields, condition.condition) : condition.warningMessage;
                break;
        }
        // Reached when the operator does not hold or the type has no case; "" marks that no
        // warning applies.
        return "";
    }
}
