package com.daltelin.pdt.text.wizards;

/**
 * Associate an enum type to the columns' keys
 * for the tables of properties.
 */
enum MemberColumn { MEMBER_NAME, VALUE }
