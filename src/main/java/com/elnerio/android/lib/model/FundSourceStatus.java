package com.elnerio.android.lib.model;

/**
 * Enumeration to indicate stored fund source's approval state.
 * 
 */
public enum FundSourceStatus
{
    /**
     * Approval state of a stored fund source.
     */
    PENDING,
    INACTIVE,
    APPROVED;
}
