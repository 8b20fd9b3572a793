/*
 * Callback through which a chart asks for more data at its head or tail, or reports having none.
 */
package com.lenovo.bracelet.history;

public interface ChartListener {

    public static final int HEAD = 0;
    public static final int TAIL = 1;

    /** 需要更多数据支持 */
    void needMoreData(int position);

    /** 没有数据支持 */
    void noDataListenre();

}
