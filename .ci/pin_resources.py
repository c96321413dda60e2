#!/usr/bin/env python3
"""Pins every resource under src/main/res to its number in the first commit's R.java.

Writes res/values/public.xml and res/values/ids.xml; run it after adding a resource.
"""
import os
import re
import sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/bpower/mobile/client/R.java"), encoding="utf-8").read()
numbers = {}
kind = None
for line in rjava.splitlines():
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and kind:
        numbers[(kind, m.group(1))] = m.group(2)

found = set()
ids = set()
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        path = os.path.join(res, d, f)
        text = open(path, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
        ids.update(re.findall(r"@\+id/(\w+)", text))
        if kind != "values":
            found.add((kind, f.split(".")[0]))
        elif f not in ("public.xml", "ids.xml"):
            for t, n in re.findall(r"<(string-array|integer-array|array|string|color|dimen|style|integer|attr|declare-styleable)\s+name=\"([\w.]+)\"", text):
                t = {"string-array": "array", "integer-array": "array"}.get(t, t)
                if t != "declare-styleable":
                    found.add((t, n.replace(".", "_")))
for i in ids:
    found.add(("id", i))
for (k, n) in numbers:
    if k == "id":
        ids.add(n)
        found.add((k, n))
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
missing = []
for k, n in sorted(found):
    if (k, n) in numbers:
        out.append(f'    <public type="{k}" name="{n}" id="{numbers[(k, n)]}"/>')
    else:
        missing.append(f"{k}/{n}")
out.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w", encoding="utf-8").write("\n".join(out) + "\n")
idx = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
idx += [f'    <item type="id" name="{n}"/>' for n in sorted(i for i in ids if ("id", i) in numbers)]
idx.append("</resources>")
open(os.path.join(res, "values/ids.xml"), "w", encoding="utf-8").write("\n".join(idx) + "\n")
if missing:
    print("not in R.java:", " ".join(missing), file=sys.stderr)
