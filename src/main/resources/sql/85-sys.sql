-- System administration: columns of other parts' tables as the system screens write them.
ALTER TABLE cfg_charac MODIFY COLUMN datatype VARCHAR2(20);
ALTER TABLE cfg_charac MODIFY COLUMN inputtype VARCHAR2(20);
