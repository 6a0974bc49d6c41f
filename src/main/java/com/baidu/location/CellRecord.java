package com.baidu.location;

/**
 * One serving cell of the history. timestamp is when the cell was entered while it is the newest
 * record, and how long it was served (ms) once a newer one follows.
 */
class CellRecord {
    /**
     * Every record onCellChanged creates has lac or cid positive. mcc and mnc are the values
     * current when the record was made.
     */
    int cid;
    int lac;
    int mcc;
    int mnc;
    long timestamp;
}
