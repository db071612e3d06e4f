// Stand-in for the database engine's database object (the engine itself cannot be had).
package com.ibm.db2j.database;

import com.ibm.db2j.types.UUID;

public interface Database {
    public UUID getId();
}
