/*
 * Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), written for this app:
 * makes one page holder; the banner asks for a new holder for every page it shows.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
