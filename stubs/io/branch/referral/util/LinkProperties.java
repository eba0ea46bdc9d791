// Stand-in for Branch (io.branch): how a link is made. The feature is for the hosted service's
// statistics, which this stand-in has none of.
package io.branch.referral.util;

public class LinkProperties {

    public LinkProperties setFeature(String feature) {
        return this;
    }
}
