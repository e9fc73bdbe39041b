package kd.bos.entity.datamodel;

/** Stand-in for the form platform's list model: the entity whose rows a list shows. */
public interface IListModel {
    String getEntityId();
}
