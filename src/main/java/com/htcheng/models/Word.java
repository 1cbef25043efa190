/*
 * A plain record that WordService.query fills column by column.
 */
package com.htcheng.models;

/**
 * One row of the words table. fav is 1 for a favourite, else 0.
 */
public class Word {
	public int id;
	public String word;
	public String translation;
	public String phonetic;
	public int fav;
}
