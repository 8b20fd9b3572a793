/*
 * Pairs a day tag with a goal value as package-private int fields.
 */
package com.lenovo.bracelet.users;

public class Goal {
	int dayTag;
	int goalValue;
}
