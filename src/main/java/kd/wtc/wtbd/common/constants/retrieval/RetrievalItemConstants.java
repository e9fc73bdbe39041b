package kd.wtc.wtbd.common.constants.retrieval;

import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;

/** The constants of the retrieval item form. */
public interface RetrievalItemConstants {
    /** The property kinds a source field may be of: those a retrieval item type is known for. */
    Class<?>[] MATCHED_FIELDLIST_TYPE = {TextProp.class, AdminDivisionProp.class, BooleanProp.class, ComboProp.class,
        DateTimeProp.class, TimeProp.class, DecimalProp.class, BasedataProp.class};
}
