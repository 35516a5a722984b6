// Stand-in for the Cosmic platform's entity metadata cache (kd.bos): the type of an entity, by name.
package kd.bos.entity;

public class EntityMetadataCache {

    /**
     * Each call gives a new type with no properties here; the platform's cache gives the entity's
     * declared fields.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
