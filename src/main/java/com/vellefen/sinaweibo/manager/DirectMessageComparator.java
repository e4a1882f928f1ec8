/*
 * Comparator over direct messages, keyed on their millisecond creation times.
 */
package com.vellefen.sinaweibo.manager;

import com.vellefen.sinaweibo.domain.DirectMessage;

import java.util.Comparator;

/**
 * Orders messages oldest first by created_at. Equal times return 0.
 */
public class DirectMessageComparator implements Comparator<DirectMessage> {

	@Override
	public int compare(DirectMessage lhs, DirectMessage rhs) {
		long ldate = lhs.getCreated_at().getTime();
		long rdate = rhs.getCreated_at().getTime();
		// Comparing rather than subtracting avoids overflow when casting a long difference to int;
		// a null created_at throws NullPointerException above.
		return (ldate < rdate) ? -1 : ((ldate == rdate) ? 0 : 1);
	}

}
