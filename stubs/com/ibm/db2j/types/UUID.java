// Stand-in for the database engine's UUID type (the engine itself cannot be had). Used only as
// the type of a database's id.
package com.ibm.db2j.types;

public interface UUID {
}
