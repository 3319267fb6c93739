/*
 * Orders Paste items newest first by comparing modified dates in reverse.
 */
package com.km.cutpaste.util;

import java.util.Comparator;

public class SortComparator  implements Comparator<Paste> {

   
	@Override
    public int compare(Paste first, Paste second) {
        return second.getModifiedDate().compareTo( first.getModifiedDate());
    }
}
