-- The tests' data, loaded after src/main/resources/configdb.sql.
INSERT INTO hosts VALUES
	('cn0001', 'phase3-buy-in', 'compute node', 'alice', '2026-01-02 03:04:05', '2025-06-07 08:09:10',
		'2026-02-03 04:05:06', 'SN0001', 'B2-R14-U7', 'dell-r640', 'compute,gpu'),
	('cn0002', 'phase2', 'second node', 'bob', NULL, NULL, NULL, 'SN0002', 'B2-R15-U1', 'hp-dl360', 'compute'),
	('vm01', 'other', 'a virtual machine', 'carol', NULL, NULL, NULL, NULL, NULL, 'virtual', 'vms'),
	('sing01', 'service-node', 'a container', 'carol', NULL, NULL, NULL, NULL, NULL, 'singularity', 'vms'),
	('vmh01', 'b1', 'a hypervisor', 'dave', NULL, NULL, NULL, 'SN0101', 'B1-R01-U1', 'vmh', 'hypervisors');

INSERT INTO interfaces VALUES
	('cn0001', 'eth0', '10.1.200.7', 'fe80::1', 'aa:bb:cc:00:00:01'),
	('cn0001', 'eth1', '128.231.9.2', '2001:db8:0:0:0:0:0:5', 'aa:bb:cc:00:00:02'),
	('cn0002', 'eth0', '10.2.0.5', '::a', NULL),
	('cn0002', 'eth1', '10.3.0.5', '2001:db8:1::', NULL),
	('cn0002', 'eth2', '128.231.200.3', NULL, NULL),
	('cn0002', 'eth3', '128.231.200.4', NULL, NULL),
	('cn0002', 'eth4', '128.232.1.2', NULL, NULL);

INSERT INTO retired VALUES
	('old01', '10.1.9.9'),
	('old02', '128.231.9.99');
