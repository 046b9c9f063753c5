package unnamed;

/**
 * Holds variable = constant + sum of coefficient times variable, as describe prints it. With no
 * variable set it reads 0 = constant + terms.
 */
public class LinearRow {
    /**
     * this row's variable
     */
    public Variable variable = null;

    /**
     * this row's constant
     */
    public float constant = 0f;

    public boolean pivotable = false;

    /**
     * Set when the row is initialized from a single variable or has no terms left.
     */
    public boolean dirty = false;

    public final RowVariables variables;

    /**
     * @param solver  the solver
     */
    public LinearRow(Solver solver) {
        variables = new RowVariables(this, solver);
    }

    /**
     * Makes the constant non-negative, negating all coefficients if needed.
     */
    public void ensurePositiveConstant() {
        // Negating the constant and every coefficient together keeps 0 = constant + terms
        // equivalent.
        if (constant < 0f) {
            constant *= -1f;
            variables.invert();
        }
    }

    /**
     * @return true if the row has a variable that is unrestricted or the constant is not negative
     */
    public boolean hasKeyVariable() {
        // Written as !(constant < 0f), so a NaN constant counts as not negative.
        return variable != null && (variable.type == Variable.Type.UNRESTRICTED || !(constant < 0f));
    }

    /**
     * Pivots on the subject chosen by the row variables, if any.
     */
    public void pivotOnSubject() {
        Variable subject = variables.chooseSubject();
        if (subject != null) {
            pivot(subject);
        }
        // Checked after any pivot, so a row left with no terms is flagged dirty even when no
        // subject was chosen.
        if (variables.size == 0) {
            dirty = true;
        }
    }

    /**
     * pivotable is left unchanged.
     */
    public void clear() {
        variable = null;
        variables.clear();
        constant = 0f;
        dirty = false;
    }

    public void updateClients() {
        variables.updateClients(this);
    }

    /**
     * Make the given variable the subject of this row, dividing the constant
     * and all coefficients by its negated coefficient.
     *
     * @param out the new subject
     */
    public void pivot(Variable out) {
        // Moves the current subject into the terms, turning variable = c + terms into 0 = c +
        // terms - variable.
        if (variable != null) {
            variables.add(variable, -1f);
            variable = null;
        }
        // out must have a nonzero coefficient here. For 0 = 6 + 2·out - y the scale is -2, so out
        // = -3 + 0.5·y.
        final float scale = -1 * variables.coefficientOf(out);
        variables.add(out, scale);

        variable = out;
        // Dividing by 1 would change nothing.
        if (scale == 1.0f) {
            return;
        }
        constant /= scale;
        variables.divideAll(scale);
    }

    /**
     * Check whether this row contains given variable.
     *
     * @param v Variable to check.
     * @return true if the Row contains this variable
     */
    public boolean hasVariable(Variable v) {
        return variables.contains(v);
    }

    /**
     * Initialize a row of three variables with or without a constant depending on csn
     *
     * @param a   the first variable
     * @param b   the second variable
     * @param c   the third variable
     * @param csn the constant; if negative, its absolute value is used and the signs are flipped
     * @return this row
     */
    public LinearRow initSumOfThree(Variable a, Variable b, Variable c, final int csn) {
        // Encodes a - b + c = csn with a non-negative constant. csn 5 gives 0 = 5 - a + b - c, and
        // csn -5 gives 0 = 5 + a - b + c. csn 0 leaves the constant untouched, so call this on a
        // cleared row.
        boolean negate = false;
        if (csn != 0) {
            int csn1;
            if (csn < 0) {
                negate = true;
                csn1 = -1 * csn;
            } else {
                csn1 = csn;
            }
            constant = (float) csn1;
        }
        if (!negate) {
            variables.add(a, -1f);
            variables.add(b, 1f);
            variables.add(c, -1f);
        } else {
            variables.add(a, 1f);
            variables.add(b, -1f);
            variables.add(c, 1f);
        }
        return this;
    }

    /**
     * Like initSumOfThree, but the third variable gets the same sign as the second.
     *
     * @param a   the first variable
     * @param b   the second variable
     * @param c   the third variable
     * @param csn the constant; if negative, its absolute value is used and the signs are flipped
     * @return this row
     */
    public LinearRow initSumOfThreePositive(Variable a, Variable b, Variable c, final int csn) {
        // Same sign scheme as initSumOfThree, but encodes a - b - c = csn.
        boolean negate = false;
        if (csn != 0) {
            int csn1;
            if (csn < 0) {
                negate = true;
                csn1 = -1 * csn;
            } else {
                csn1 = csn;
            }
            constant = (float) csn1;
        }
        if (!negate) {
            variables.add(a, -1f);
            variables.add(b, 1f);
            variables.add(c, 1f);
        } else {
            variables.add(a, 1f);
            variables.add(b, -1f);
            variables.add(c, -1f);
        }
        return this;
    }

    /**
     * Add a single term to this row.
     *
     * @param term        the variable
     * @param coefficient its coefficient
     * @return this row
     */
    public LinearRow addTerm(Variable term, int coefficient) {
        variables.add(term, coefficient);
        return this;
    }

    /**
     * Always returns true.
     */
    public boolean updateWithRow(LinearRow row) {
        variables.updateFromRow(this, row);
        return true;
    }

    /**
     * Initialize a row from two pairs of variables whose differences are weighted
     * by the ratio of the given weights.
     *
     * @return this row
     */
    public LinearRow initWeightedDimensions(float weight, float divisor, float otherWeight,
                                           Variable a, int marginA, Variable b, int marginB,
                                           Variable c, int marginC, Variable d, int marginD) {
        // The divisor cancels, so ratio is weight / otherWeight. The row encodes a - b - marginA -
        // marginB = ratio·(c - d - marginC - marginD), so weights 2 and 1 give ratio 2. Equal
        // weights or a zero divisor use ratio 1.
        if (divisor != 0f && weight != otherWeight) {
            float ratio = weight / divisor / (otherWeight / divisor);
            constant = -marginA - marginB + marginC * ratio + marginD * ratio;
            variables.add(a, 1f);
            variables.add(b, -1f);
            variables.add(d, ratio);
            variables.add(c, -ratio);
        } else {
            constant = -marginA - marginB + marginC + marginD;
            variables.add(a, 1f);
            variables.add(b, -1f);
            variables.add(d, 1f);
            variables.add(c, -1f);
        }
        return this;
    }

    /**
     * Initialize a row of four terms placed according to a ratio.
     *
     * @param aTerm the first term
     * @param bTerm the second term
     * @param csn   first constant
     * @param ratio where the target is between the two terms
     * @param cTerm third term
     * @param dTerm fourth term
     * @param crn   second constant
     * @return this row
     */
    public LinearRow initBetween(Variable aTerm, Variable bTerm, int csn, final float ratio, Variable cTerm, Variable dTerm, int crn) {
        // With a shared middle term this encodes a + d = 2b, putting b midway between a and d.
        // csn, crn and ratio are ignored.
        if (bTerm == cTerm) {
            variables.add(aTerm, 1.0f);
            variables.add(dTerm, 1.0f);
            variables.add(bTerm, -2.0f);
            return this;
        }
        // Encodes a - b - csn = c - d - crn.
        if (ratio == 0.5f) {
            variables.add(aTerm, 1f);
            variables.add(bTerm, -1f);
            variables.add(cTerm, -1f);
            variables.add(dTerm, 1f);
            // The constant is only set when one of the constants is positive
            if (csn > 0 || crn > 0) {
                constant = (float) (-1 * csn + crn);
            }
        } else if (ratio <= 0.0f) {
            // A ratio at or below 0 encodes a - b = csn.
            variables.add(aTerm, -1f);
            variables.add(bTerm, 1f);
            constant = (float) (csn);
        } else if (ratio >= 1.0f) {
            // A ratio at or above 1 encodes c - d = crn.
            variables.add(cTerm, -1f);
            variables.add(dTerm, 1f);
            constant = (float) (crn);
        } else {
            // Encodes (1 - ratio)(a - b - csn) = ratio(c - d - crn). A ratio of 0.25 weights the
            // first pair 0.75 and the second 0.25.
            variables.add(aTerm, 1.0f * (1f - ratio));
            variables.add(bTerm, -1f * (1f - ratio));
            variables.add(cTerm, -1f * ratio);
            variables.add(dTerm, 1f * ratio);
            // The constant is only set when one of the constants is positive
            if (csn > 0 || crn > 0) {
                constant = -1 * csn * (1f - ratio) + crn * ratio;
            }
        }

        return this;
    }

    /**
     * Initialize a row with the difference of two variables.
     *
     * @return this row
     */
    public LinearRow initDifference(Variable a, Variable b) {
        variables.add(a, 1f);
        variables.add(b, -1f);
        return this;
    }

    /**
     * Initialize a row as -a + (1 - alpha) * b + alpha * c.
     *
     * @param a     the first variable
     * @param b     the second variable
     * @param c     the third variable
     * @param alpha the weight of c
     * @return this row
     */
    public LinearRow initWeightedSumThree(Variable a, Variable b, Variable c, float alpha) {
        // Encodes a = (1 - alpha)·b + alpha·c, so alpha 0 gives a = b and alpha 1 gives a = c.
        variables.add(a, -1f);
        variables.add(b, 1f - alpha);
        variables.add(c, alpha);
        return this;
    }

    /**
     * Initialize a row as -a + b + alpha * c - alpha * d.
     *
     * @param a     the first variable
     * @param b     the second variable
     * @param c     the third variable
     * @param d     the fourth variable
     * @param alpha the weight of c and d
     * @return this row
     */
    public LinearRow initWeightedSumFour(Variable a, Variable b, Variable c, Variable d, float alpha) {
        // Encodes a = b + alpha·(c - d).
        variables.add(a, -1f);
        variables.add(b, 1f);
        variables.add(c, alpha);
        variables.add(d, -alpha);
        return this;
    }

    /**
     * Initialize a row with a single variable and a constant. The constant is stored
     * as its absolute value; the variable gets coefficient 1 if csn is negative, else -1.
     *
     * @param a   the first variable
     * @param csn the constant
     * @return this row
     */
    public LinearRow initWithConstant(Variable a, final int csn) {
        // Both branches encode a = csn with a non-negative constant. Unlike the other
        // initializers, csn 0 still sets the constant to 0.
        if (csn < 0) {
            constant = (float) (csn * -1);
            variables.add(a, 1f);
        } else {
            constant = (float) (csn);
            variables.add(a, -1f);
        }
        return this;
    }

    /**
     * Initialize a row with two variables and a constant.
     * If csn is negative, its absolute value is used and the signs are flipped.
     *
     * @param a   the first variable
     * @param b   the second variable
     * @param csn the constant
     * @return this row
     */
    public LinearRow initTwoVariables(Variable a, Variable b, final int csn) {
        // Encodes a - b = csn, using the same sign scheme as initSumOfThree.
        boolean negate = false;
        if (csn != 0) {
            int csn1;
            if (csn < 0) {
                negate = true;
                csn1 = -1 * csn;
            } else {
                csn1 = csn;
            }
            constant = (float) csn1;
        }
        if (!negate) {
            variables.add(a, -1f);
            variables.add(b, 1f);
        } else {
            variables.add(a, 1f);
            variables.add(b, -1f);
        }
        return this;
    }

    /**
     * Make v the row's variable with the given value as constant.
     */
    public LinearRow initVariable(Variable v, int value) {
        variable = v;
        // Also sets v.value, so the row becomes variable = value with no terms.
        constant = v.value = value;
        dirty = true;
        return this;
    }

    public String describe() {
        // A row with no variable prints as 0 = ...
        StringBuilder result = new StringBuilder(variable == null ? "" + "0" : variable.toString());
        result.append(" = ");
        boolean written = false;
        if (constant != 0f) {
            result.append(constant);
            written = true;
        }
        for (int i = 0; i < variables.size; i++) {
            final Variable variable = variables.getVariable(i);
            // Null entries are skipped.
            if (variable == null) {
                continue;
            }
            float coefficient = variables.getCoefficient(i);
            String name = variable.toString();
            if (!written) {
                if (coefficient < 0) {
                    result.append("- ");
                    coefficient *= -1;
                }
            } else {
                if (coefficient > 0) {
                    result.append(" + ");
                } else {
                    result.append(" - ");
                    coefficient *= -1;
                }
            }
            // A coefficient of exactly 1 prints without a factor. An empty right side prints 0.0.
            if (coefficient == 1) {
                result.append(name);
            } else {
                result.append(coefficient).append(" ").append(name);
            }
            written = true;
        }
        if (!written) {
            result.append("0.0");
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return describe();
    }
}
