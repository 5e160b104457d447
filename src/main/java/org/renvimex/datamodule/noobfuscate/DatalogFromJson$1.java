package org.renvimex.datamodule.noobfuscate;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.renvimex.datamodule.Datalog;

final class DatalogFromJson$1 extends TypeToken<List<Datalog>>
{
	DatalogFromJson$1()
	{
	}
}
