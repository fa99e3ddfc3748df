DROP TABLE IF EXISTS customer
CREATE TABLE customer (cust_num INTEGER NOT NULL PRIMARY KEY, name VARCHAR(40) NOT NULL, balance NUMERIC(10,2), active BOOLEAN)
INSERT INTO customer VALUES (1, 'Alpine Sports', 120.50, true)
INSERT INTO customer VALUES (2, 'Bergen Outfitters', 0.00, false)
INSERT INTO customer VALUES (3, 'Aurora Cycles', 75.25, true)
