#!/usr/bin/env python3
"""Writes res/values/public.xml (and ids.xml) so that aapt gives every resource the id that R.java holds.

Run from the project folder after adding or removing a resource: python3 tools/public_xml.py
"""
import glob, os, re, sys

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/mivivel/android/R.java'

r_ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        r_ids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
    text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
    layout_ids.update(re.findall(r'@\+id/(\w+)', text))
    if folder != 'values':
        defined.add((folder, name))
        continue
    if name in ('public', 'ids'):
        continue
    defined.update(('id', e) for e in re.findall(r'<(?:enum|flag)\b[^>]*\bname="(\w+)"', text))
    for tag, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|declare-styleable|attr|item)\b[^>]*\bname="([^"]+)"', text):
        if tag == 'declare-styleable':
            continue
        if tag == 'item':
            t = re.search(r'<item\b[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(res), text) or \
                re.search(r'<item\b[^>]*type="(\w+)"[^>]*name="%s"' % re.escape(res), text)
            if not t:
                continue
            tag = t.group(1)
        tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
        defined.add((tag, res))

ids = sorted(i for i in layout_ids if ('id', i) in r_ids)
defined.update(('id', i) for i in ids)
missing = sorted(d for d in defined if (d[0], d[1].replace('.', '_')) not in r_ids)
if missing:
    sys.exit('not in R.java: %s' % missing)

with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids:
        f.write('    <item type="id" name="%s"/>\n' % i)
    f.write('</resources>\n')
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, r_ids[(kind, name.replace('.', '_'))]))
    f.write('</resources>\n')
print('%d resources pinned, %d ids' % (len(defined), len(ids)))
