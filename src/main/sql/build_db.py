# Builds src/main/res/raw/iaskdocnew.db from iaskdocnew.sql
import os, sqlite3
d = os.path.dirname(os.path.abspath(__file__))
db = os.path.join(d, '..', 'res', 'raw', 'iaskdocnew.db')
if os.path.exists(db):
    os.remove(db)
con = sqlite3.connect(db)
con.executescript(open(os.path.join(d, 'iaskdocnew.sql'), encoding='utf-8').read())
con.commit()
con.close()
