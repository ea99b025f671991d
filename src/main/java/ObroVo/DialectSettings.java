/*
 * What an adapter learned about the database it is connected to: whether it is a container
 * database, whose change log is mined from the root container.
 */
package ObroVo;

class DialectSettings {
    /** True when the database is a container database (CDB). */
    public boolean containerDatabase;
}
