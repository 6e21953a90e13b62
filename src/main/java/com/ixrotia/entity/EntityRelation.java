package com.ixrotia.entity;

/**
 * An EntityRelation defines a direct relationship between two entities.
 *
 * <p> EntityRelations are contained within EntityType objects.  Each EntityType
 * knows its valid parents, children, and permitted operations on this
 * relation (add, remove, search).
 *
 * <p><code>EntityRelation</code>s may state that an
 * <code>EntityManager</code> can search a data source for related entities.
 * Only parent relations may be searchable.</p>
 */
public class EntityRelation {
  /** Relation type whose related entity type is the parent. */
  public static final String PARENT_RELATION = "PARENT_RELATION";
  /** Relation type whose related entity type is the child. */
  public static final String CHILD_RELATION = "CHILD_RELATION";

  private String relatedEntityTypeID;
  private String relationType;
  private boolean canAdd;
  private boolean canRemove;
  private boolean canSearch;

  /**
   * Consumers should NOT use this constructor.
   */
  private EntityRelation() {
  }

  /**
   * Constructs an entity relation that CANNOT BE SEARCHED.
   *
   * @param relatedTypeID the ID of the related entity type which has a valid
   *   relation to the entity type being constructed.
   * @param relationType the type of relation, either PARENT_RELATION or
   *   CHILD_RELATION
   * @param canAdd specifies whether other entities can be added to this
   *   relation.
   * @param canRemove specifies whether other entities can be removed from this
   *   relation.
   */
  EntityRelation(String relatedTypeID, String relationType, boolean canAdd,
                 boolean canRemove)
  {
    // Always passes canSearch as false, so this form is valid for both relation types.
    this(relatedTypeID, relationType, canAdd, canRemove, false);
  }

  /**
   * Constructs an entity relation.
   *
   * @param relatedEntityTypeID the ID of the related entity type which has a
   *   valid relation to the entity type being constructed.
   * @param relationType the type of relation, either PARENT_RELATION or
   *   CHILD_RELATION
   * @param canAdd specifies whether other entities can be added to this
   *   relation.
   * @param canRemove specifies whether other entities can be removed from this
   *   relation.
   * @param canSearch specifies whether or not this relation can be searched;
   *   not allowed for CHILD_RELATION.
   */
  EntityRelation(String relatedEntityTypeID,
                 String relationType,
                 boolean canAdd,
                 boolean canRemove,
                 boolean canSearch)
  {
    // Nulls are checked first so that the equalsIgnoreCase calls below never run on a null
    // relationType.
    if (relatedEntityTypeID==null || relationType==null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nEntityRelation Constructor: ");
      exceptionMessage.append("One of the following parameters is null: ");
      exceptionMessage.append("\n\t relatedEntityTypeID: " + relatedEntityTypeID);
      exceptionMessage.append("\n\t relationType: " + relationType);
      throw new NullPointerException(exceptionMessage.toString());
    }

    // Matching ignores case, so "parent_relation" is accepted. The value is stored as passed, so
    // getRelationType may not equal the constants under equals.
    if (!relationType.equalsIgnoreCase(PARENT_RELATION)
        && !relationType.equalsIgnoreCase(CHILD_RELATION))
    {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("Relation type is not valid.  ");
      exceptionMessage.append("Must be either ");
      exceptionMessage.append(PARENT_RELATION);
      exceptionMessage.append(" or ");
      exceptionMessage.append(CHILD_RELATION);
      throw new IllegalArgumentException(exceptionMessage.toString());
    }

    // Only child relations reject canSearch; a parent relation may take either value.
    if (relationType.equalsIgnoreCase(CHILD_RELATION)) {
      if (canSearch) {
        StringBuffer exceptionMessage = new StringBuffer();
        exceptionMessage.append("Relation CHILD_RELATION doesn't support searching");
        throw new IllegalArgumentException(exceptionMessage.toString());
      }
    }

    this.relatedEntityTypeID = relatedEntityTypeID;
    this.relationType = relationType;
    this.canAdd = canAdd;
    this.canRemove = canRemove;
    this.canSearch = canSearch;
  }

  /**
   * Gets the ID of the related entity type.  Child entity types' parent
   * relations contain the parent's ID; parent entity types' child relations
   * contain the child's ID.
   *
   * @return the ID of the "other" entity type in the relation.
   */
  public String getRelatedEntityTypeID() {
    return relatedEntityTypeID;
  }

  /**
   * Gets the type of relation, either parent or child relation
   *
   * @return the relation type of this entity relation.
   */
  public String getRelationType() {
    // May differ in case from PARENT_RELATION or CHILD_RELATION, since the constructor compares
    // ignoring case; compare with equalsIgnoreCase.
    return relationType;
  }

  /**
   * Specifies whether entities can be added to this relation.
   *
   * @return a boolean indicating whether entities can be added to this
   *   relation.
   */
  public boolean canAdd() {
    return canAdd;
  }

  /**
   * Specifies whether entities can be removed from this relation.
   *
   * @return a boolean indicating whether entities can be removed from this
   *   relation.
   */
  public boolean canRemove() {
    return canRemove;
  }

  /**
   * Gets a boolean that indicates whether or not this relation is searchable.
   *
   * @return a boolean that indicates whether or not this relation is searchable.
   */
  public boolean canSearch() {
    return canSearch;
  }
}
