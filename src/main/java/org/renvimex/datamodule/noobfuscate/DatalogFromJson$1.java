package org.renvimex.datamodule.noobfuscate;

import a.a.a.c.a_2;

import java.util.List;

import org.renvimex.datamodule.Datalog;

final class DatalogFromJson$1 extends a_2<List<Datalog>>
{
	DatalogFromJson$1()
	{
	}
}
