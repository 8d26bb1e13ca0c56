/*
 * Tabular result: error text, total count, column titles, string-array rows, and width and height
 * layout lists.
 */
package com.dev.intelligentfurnituremanager.bean;

import java.util.List;

public class ResultList {
	public String cError;

	public String totalPieces;

	public List<String> title;
	public List<String[]> data;

	public List<String> wLayOut;

	public List<String> hLayOut;

}
