package io.branch.referral;

/** Stand-in for the Branch SDK's BranchError: a failed Branch call. The stand-in never fails, so it makes none. */
public class BranchError {
}
