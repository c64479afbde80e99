package com.synelia.entity;

import java.util.List;

/**
 * Terms of the driver referral programme, one string per term.
 */
public class ReferTerms {

    private List<String> terms;

    public List<String> getTerms() {
        return terms;
    }

    public void setTerms(List<String> terms) {
        this.terms = terms;
    }
}
