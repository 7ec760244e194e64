/*
 * Paged query result: total row count, number of pages, and that page's rows.
 */
package cn.gartevo.starnet.common.model;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable{
	private static final long serialVersionUID = 1000004001L;
	
	public int count;
	public int pagecount;
	public List<T> data;
}
