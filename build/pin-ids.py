#!/usr/bin/env python3
"""Keeps a committed R.java's numbers: writes values/public.xml pinning every resource that exists
under the res folder to its R.java value, and values/ids.xml declaring every R.id name.
Usage: pin-ids.py <R.java> <res folder>"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res = sys.argv[1], sys.argv[2]
numbers = {}  # (type, R name) -> hex value
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = m.group(2)

VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array'}
present = {}  # (type, R name) -> resource name
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        if kind != 'values':
            present[(kind, f.split('.')[0])] = f.split('.')[0]
            continue
        for e in ET.parse(os.path.join(res, folder, f)).getroot():
            t = e.get('type') if e.tag == 'item' else VALUE_TYPES.get(e.tag, e.tag)
            names = [e.get('name')] + ([a.get('name') for a in e if a.get('format')] if t == 'declare-styleable' else [])
            if t == 'declare-styleable':
                t, names = 'attr', names[1:]
            for n in names:
                if n and ':' not in n:
                    present[(t, n.replace('.', '_'))] = n

ids, public = [], []
for (t, name), value in sorted(numbers.items(), key=lambda kv: kv[1]):
    if t == 'id':
        ids.append('  <item type="id" name="%s"/>' % name)
        public.append('  <public type="id" name="%s" id="%s"/>' % (name, value))
    elif (t, name) in present:
        public.append('  <public type="%s" name="%s" id="%s"/>' % (t, present[(t, name)], value))
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
for f, lines in (('ids.xml', ids), ('public.xml', public)):
    with open(os.path.join(res, 'values', f), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
